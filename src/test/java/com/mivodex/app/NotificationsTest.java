/*
 * Tests the background notification checks of TrendingNowPage and the list on NotificationsPage.
 * Checks are observed through log lines under the tag "NOTIFICATION ", trailing space included. A
 * check has ended once it logs "IN POST EXECUTE". A check has started once it logs "GOT CURSOR"
 * for each of three stored rows. Time is moved with MainLooper so that checks come due. The posted
 * notification is read from the shadow NotificationManager, and the stored ones from
 * DatabaseHelper.
 */
package com.mivodex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** Jobs 7 and 8: the notification checks of TrendingNowPage, and NotificationsPage. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    final Context context = RuntimeEnvironment.getApplication();
    final DatabaseHelper databaseHelper = new DatabaseHelper(context);
    final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The shadow records every notification posted, so the tests can read their extras and
     * intents.
     */
    final ShadowNotificationManager notifications = shadowOf(notificationManager);

    /** Waits until the given number of checks have ended, each returning its pool thread. */
    static void awaitChecks(int checks) throws InterruptedException {
        // The count must match exactly, so an extra ended check makes the wait time out.
        MainLooper.runUntil(checks + " ended checks", () -> ShadowLog.getLogsForTag("NOTIFICATION ").stream()
                .filter(log -> log.msg.equals("IN POST EXECUTE")).count() == checks);
    }

    @Test
    public void checksStoreTheNotificationsAndPostTheNewestOnceWhetherRunningOrStopped() throws Exception {
        ActivityController<TrendingNowPage> controller = Robolectric.buildActivity(TrendingNowPage.class).setup();
        // 150 seconds of looper time lets the first check come due.
        MainLooper.advance(150_000);
        awaitChecks(1);
        // The check is expected to store the server's three notifications.
        assertEquals(3, databaseHelper.getTitle().getCount());
        List<Notification> posted = notifications.getAllNotifications();
        // Only the newest of the three is posted.
        assertEquals(1, posted.size());
        assertEquals("Add yours", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Send your number from the Add page.", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotificationsPage.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // Clearing posted notifications lets the next assertion see whether the stopped page posts
        // again.
        notificationManager.cancelAll();
        controller.pause().stop();
        MainLooper.advance(15_000);
        awaitChecks(2);
        // The second check runs while the page is stopped and posts nothing, since the newest was
        // already posted. It also stores no duplicates.
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertEquals(3, databaseHelper.getTitle().getCount());
    }

    /** Counts the checks started: each reads the three stored notifications once as it starts. */
    static long startedChecks() {
        // Integer division by the three stored rows gives whole checks. For example, six log lines
        // means two checks.
        return ShadowLog.getLogsForTag("NOTIFICATION ").stream().filter(log -> log.msg.equals("GOT CURSOR")).count() / 3;
    }

    @Test
    public void eachStopLeavesOneCheckRunningAndDestroyEndsIt() throws Exception {
        databaseHelper.addNotification(0, "Welcome", "Find the numbers people search most.");
        databaseHelper.addNotification(1, "New contacts", "Twelve numbers were added this week.");
        databaseHelper.addNotification(2, "Add yours", "Send your number from the Add page.");
        ActivityController<TrendingNowPage> controller = Robolectric.buildActivity(TrendingNowPage.class).setup();
        // Two stops in a row are expected to leave a single running check, so the count after 15
        // seconds is 1.
        controller.pause().stop().restart().start().resume().pause().stop();
        MainLooper.advance(15_000);
        assertEquals(1, startedChecks());
        awaitChecks(1);
        controller.restart().start().resume();
        MainLooper.advance(150_000);
        // After the restart, 150 seconds bring exactly one more check.
        assertEquals(2, startedChecks());
        awaitChecks(2);
        controller.pause().stop().destroy();
        MainLooper.advance(300_000);
        // Once the page is destroyed, 300 more seconds start no new check.
        assertEquals(2, startedChecks());
    }

    @Test
    public void notificationsPageListsTheStoredTitlesWithTheirMessagesAndBackCloses() {
        databaseHelper.addNotification(0, "Welcome", "Hello");
        databaseHelper.addNotification(1, "News", "Twelve new numbers");
        NotificationsPage page = Robolectric.buildActivity(NotificationsPage.class).setup().get();
        RecyclerView list = page.findViewById(R.id.notifications_list);
        // Two stored rows give two list children, in id order.
        assertEquals(2, list.getChildCount());
        assertEquals("News", ((TextView) list.getChildAt(1).findViewById(R.id.note_title)).getText().toString());
        assertEquals("Twelve new numbers", ((TextView) list.getChildAt(1).findViewById(R.id.note_message)).getText().toString());
        // The back button shares its view id with the one on AddMyNumberPage.
        page.findViewById(R.id.addnopg_back_to_home).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void notificationsPageWithNoneStoredShowsAnEmptyList() {
        NotificationsPage page = Robolectric.buildActivity(NotificationsPage.class).setup().get();
        RecyclerView list = page.findViewById(R.id.notifications_list);
        // With nothing stored, no adapter is set at all.
        assertNull(list.getAdapter());
        assertEquals(0, list.getChildCount());
    }
}

/*
 * Tests TrendingNowPage: its ten most-searched rows, the hour rule for reusing cached contacts,
 * search, and call and message actions. Search counting is reported when the page pauses. The
 * navigation icons are also covered. Before each test, the default time zone is chosen so the
 * local hour is 12. The date is read in that zone, and the static number awaiting a count update
 * is cleared. The open helper starts the page and waits for the progress bar to hide. cache seeds
 * contacts and a fetch time to steer the hour rule. assertPauseCounts pauses the page and waits
 * for the server's reply about DIVYA.
 */
package com.mivodex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Jobs 4, 5 and 6, and the page's icons: the ten most searched, search, call and message. */
@RunWith(RobolectricTestRunner.class)
public class TrendingNowPageTest {
    /**
     * These are the expected rows from the server, most searched first, with ties kept in the
     * server's order.
     */
    static final List<String> TOP_TEN = Arrays.asList("Divya Iyer", "Meera Nair", "Neha Gupta", "Priya Shah",
            "Sara Thomas", "Asha Verma", "Anil Menon", "Arjun Rao", "Ravi Kumar", "Vikram Singh");
    /**
     * These are the row TextView ids in display order, which rows() reads in turn.
     */
    static final int[] NAMES = {R.id.name_one, R.id.name_two, R.id.name_three, R.id.name_four, R.id.name_five,
            R.id.name_six, R.id.name_seven, R.id.name_eight, R.id.name_nine, R.id.name_ten};
    // The server's most searched contact, the first row: counting its searches keeps the order.
    static final String DIVYA = "9223344556";

    final DatabaseHelper databaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
    final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
    final TimeZone zone = TimeZone.getDefault();
    ActivityController<TrendingNowPage> controller;
    TrendingNowPage page;
    String today;

    /** The hour rule reads the hour of day: the tests run at 12 o'clock in a zone made for it. */
    @Before
    public void atNoon() {
        // The offset is 12 minus the current UTC hour. At 15 UTC it is -3, which gives a local
        // hour of 12. Offsets run from -11 to +12, all of them valid.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        // The date is formatted after the zone change, so it matches the page's view of today.
        today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // This static field outlives each test, so it is cleared before each run.
        isSearchCountToBeUpdated.numbertobeupdated = null;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    void open() throws InterruptedException {
        controller = Robolectric.buildActivity(TrendingNowPage.class).setup();
        page = controller.get();
        // The progress bar turning invisible marks the rows as filled, whether they came from the
        // cache or the server.
        MainLooper.runUntil("the ten rows", () -> page.progressBar.getVisibility() == View.INVISIBLE);
    }

    List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int id : NAMES) {
            // Rows with no contact read as empty strings.
            names.add(((TextView) page.findViewById(id)).getText().toString());
        }
        return names;
    }

    /** Caches the given number of contacts, each searched as often as its index, and the time. */
    void cache(int contacts, String time) {
        for (int i = 0; i < contacts; i++) {
            // Contact i is given search count i, so higher indexes rank first. With 12 contacts,
            // the rows run from Cached 11 down to Cached 2.
            databaseHelper.addContacts("55500" + i, "Cached " + i, String.valueOf(i));
        }
        // The time is stored as the date, a space and the hour, which is what the hour rule reads.
        databaseHelper.addTime(time);
    }

    String storedTime() {
        Cursor cursor = databaseHelper.getTime();
        cursor.moveToFirst();
        // This assumes a time row exists, which every caller ensures.
        return cursor.getString(0);
    }

    List<String> search(String query) {
        // Passing false sets the query without submitting it, so the list filters on the text
        // change alone.
        page.searchView.setQuery(query, false);
        List<String> names = new ArrayList<>();
        ListAdapter adapter = page.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built from the adapter to read its name, so no layout pass is
            // needed.
            names.add(((TextView) adapter.getView(i, null, page.listView).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    void assertStarted(String action, String uri) {
        // The application-level queue gathers every started activity, in order.
        Intent intent = application.getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    /** Pauses the page and waits for the server's reply to the search it reports. */
    void assertPauseCounts(int searches) throws InterruptedException {
        // The expected number is DIVYA's count held by the page plus the searches made. For
        // example, a held 20 plus 1 gives "21 now". indexOf must find DIVYA, or get() throws.
        int count = Integer.parseInt(page.allSearchCount.get(page.allNumbers.indexOf(DIVYA))) + searches;
        // Pausing is what sends the counted search to the server.
        controller.pause();
        String reply = "Search counted (" + count + " now) for " + DIVYA;
        MainLooper.runUntil(reply, () -> reply.equals(ShadowToast.getTextOfLatestToast()));
        // Resuming returns the page to the foreground for the next step.
        controller.resume();
    }

    @Test
    public void firstRunFetchesEveryContactAndFillsTheTenMostSearchedTiesInServerOrder() throws Exception {
        open();
        assertEquals(TOP_TEN, rows());
        assertEquals(14, databaseHelper.getNumbers().getCount());
        assertEquals(14, page.allNames.size());
    }

    @Test
    public void launchInsideTheHourRuleBuildsTheRowsFromTheCache() throws Exception {
        // Today at hour 12 matches the noon clock, so the rule reuses the cache.
        cache(12, today + " 12");
        open();
        assertEquals(Arrays.asList("Cached 11", "Cached 10", "Cached 9", "Cached 8", "Cached 7", "Cached 6",
                "Cached 5", "Cached 4", "Cached 3", "Cached 2"), rows());
    }

    @Test
    public void fewerThanTenContactsFillTheFirstRowsAndLeaveTheRestBlank() throws Exception {
        cache(3, today + " 12");
        open();
        // With three contacts, the other seven rows stay blank.
        assertEquals(Arrays.asList("Cached 2", "Cached 1", "Cached 0", "", "", "", "", "", "", ""), rows());
    }

    @Test
    public void launchPastTheHourRuleFetchesAnew() throws Exception {
        // Today at hour 6 is six hours back. The page is expected to fetch anew, replace the cache
        // with 14 contacts and keep one time row.
        cache(12, today + " 6");
        open();
        assertEquals(TOP_TEN, rows());
        assertEquals(14, databaseHelper.getNumbers().getCount());
        assertEquals(1, databaseHelper.getTime().getCount());
    }

    @Test
    public void lastFetchOnAnEarlierDayFetchesAnewWhateverItsHour() throws Exception {
        // An earlier day triggers a new fetch even though its hour, 18, is later than noon.
        cache(12, "2000-01-01 18");
        open();
        assertEquals(TOP_TEN, rows());
        // The stored fetch time becomes today at hour 12.
        assertEquals(today + " 12", storedTime());
    }

    @Test
    public void emptyCacheFetchesInsideTheHourRule() throws Exception {
        // A fresh time with no cached contacts still fetches.
        databaseHelper.addTime(today + " 12");
        open();
        assertEquals(TOP_TEN, rows());
    }

    @Test
    public void failedDownloadSaysSoAndLeavesTheRowsBlank() throws Exception {
        try (ConnectionsFail offline = new ConnectionsFail()) {
            open();
        }
        assertEquals("Could not load the numbers...Please try again!", ShadowToast.getTextOfLatestToast());
        // Ten blank rows remain after the error toast.
        assertEquals(Collections.nCopies(10, ""), rows());
    }

    @Test
    public void searchMatchesNumbersInPartOrWholeAndNamesInAnyCase() throws Exception {
        open();
        // A leading part of the number, the whole number, and a padded, upper-case name each find
        // one contact.
        assertEquals(Arrays.asList("Asha Verma"), search("98765"));
        assertEquals(Arrays.asList("Asha Verma"), search("9876543210"));
        assertEquals(Arrays.asList("Meera Nair"), search("  MEERA "));
        assertEquals(View.VISIBLE, page.listView.getVisibility());
        assertEquals(View.INVISIBLE, page.scrollView.getVisibility());
        // An empty query hides the list and brings back the scroll view and the layout.
        search("");
        assertEquals(View.INVISIBLE, page.listView.getVisibility());
        assertEquals(View.VISIBLE, page.scrollView.getVisibility());
        assertEquals(View.VISIBLE, page.constraintLayout4.getVisibility());
    }

    @Test
    public void callAndMessageFromARowEachCountOneSearchOnPause() throws Exception {
        // The permission is granted first so that the call button dials.
        application.grantPermissions(Manifest.permission.CALL_PHONE);
        open();
        page.findViewById(R.id.call_one).performClick();
        assertStarted(Intent.ACTION_DIAL, "tel:" + DIVYA);
        assertPauseCounts(1);
        page.findViewById(R.id.message_one).performClick();
        assertStarted(Intent.ACTION_SENDTO, "smsto:" + DIVYA);
        // After the message, the reply is expected to show two searches more than the count the
        // page holds.
        assertPauseCounts(2);
    }

    @Test
    public void callWithoutThePermissionAsksForItAndDialsNothing() throws Exception {
        open();
        // Clearing the queue lets the null check below show that nothing was started.
        application.clearNextStartedActivities();
        // The request made at start is kept, so assertNotSame proves the click made a new request.
        Object askedAtStart = shadowOf(page).getLastRequestedPermission();
        page.findViewById(R.id.call_one).performClick();
        assertNotSame(askedAtStart, shadowOf(page).getLastRequestedPermission());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(page).getLastRequestedPermission().requestedPermissions);
        assertNull(application.getNextStartedActivity());
        // No number is queued for a count update.
        assertNull(isSearchCountToBeUpdated.numbertobeupdated);
    }

    @Test
    public void callAndMessageFromTheSearchListCountOneSearchOnPause() throws Exception {
        open();
        search("divya");
        View row = page.listView.getAdapter().getView(0, null, page.listView);
        // Both call and message are used on the same search row, yet the pause reports only one
        // search.
        row.findViewById(R.id.call).performClick();
        assertStarted(Intent.ACTION_DIAL, "tel:" + DIVYA);
        row.findViewById(R.id.message).performClick();
        assertStarted(Intent.ACTION_SENDTO, "smsto:" + DIVYA);
        assertPauseCounts(1);
    }

    @Test
    public void iconsOpenNotificationsAndAddMyNumberAndDonateShowsTheRewardedAd() throws Exception {
        open();
        page.findViewById(R.id.notifications).performClick();
        assertEquals(NotificationsPage.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.donate_us).performClick();
        // The first log under the MobileAds tag shows that the rewarded ad was shown.
        assertEquals("Rewarded video ad shown", ShadowLog.getLogsForTag("MobileAds").get(0).msg);
        page.findViewById(R.id.add_my_number).performClick();
        assertEquals(AddMyNumberPage.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
        // Opening AddMyNumberPage also finishes this page.
        assertTrue(page.isFinishing());
    }
}

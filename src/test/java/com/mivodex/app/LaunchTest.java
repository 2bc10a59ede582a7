/*
 * Tests the launch path: SplashPage with and without a network, the daily image that the splash
 * stores by date, and HomePage. launchToHomePage runs the main looper until the splash finishes.
 * It then checks that exactly one HomePage start happens, even after ten more seconds. storedImage
 * and storedDate read the first row of their tables, giving null when the table is empty.
 * ConnectionsFail breaks the image download. Setting the shadow connectivity manager's active
 * network to null makes the splash see no connection. The date the splash stores is compared with
 * today, which is formatted in the same pattern.
 */
package com.mivodex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** Jobs 1, 2 and 3: SplashPage with and without a connection, the daily image, and HomePage. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    final Context context = RuntimeEnvironment.getApplication();
    final DatabaseHelper databaseHelper = new DatabaseHelper(context);
    /**
     * This is the current date in the default zone and locale, in the same yyyy-MM-dd form the
     * stored date is compared in.
     */
    final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    /**
     * These are real JPEG bytes, so decoding succeeds. Arrays.equals compares them by content.
     */
    static final byte[] OLD_IMAGE = jpeg();

    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 4 by 4 bitmap at quality 70 is enough to produce a valid JPEG.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 70, out);
        return out.toByteArray();
    }

    byte[] storedImage() {
        Cursor cursor = databaseHelper.getImage();
        // moveToFirst returns false on an empty table, so null means no row is stored.
        return cursor.moveToFirst() ? cursor.getBlob(0) : null;
    }

    String storedDate() {
        Cursor cursor = databaseHelper.getDate();
        return cursor.moveToFirst() ? cursor.getString(0) : null;
    }

    /** Launches the splash, lets it run, and checks that it opens HomePage once and finishes. */
    SplashPage launchToHomePage() throws InterruptedException {
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        // The splash works on other threads that post back, so the looper is stepped until it
        // finishes.
        MainLooper.runUntil("the splash to finish", splash::isFinishing);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), started.getComponent().getClassName());
        // Ten more seconds of looper time would expose a delayed second start of HomePage.
        MainLooper.advance(10_000);
        assertNull("HomePage opened twice", shadowOf(splash).getNextStartedActivity());
        return splash;
    }

    @Test
    public void launchWithConnectionStoresTodayAndTheImageThenOpensHomePageOnce() throws Exception {
        launchToHomePage();
        assertEquals(today, storedDate());
        byte[] image = storedImage();
        // Decoding to a non-null bitmap shows that the stored bytes are an image.
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
    }

    @Test
    public void imageStoredTodayIsNotFetchedAgain() throws Exception {
        databaseHelper.addDate(today);
        databaseHelper.addImage(OLD_IMAGE);
        launchToHomePage();
        // The old bytes are still stored and no toast was shown, so the image was not fetched
        // again.
        assertTrue(Arrays.equals(OLD_IMAGE, storedImage()));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedDateOfAnotherDayFetchesTheImageAnew() throws Exception {
        // A stored date other than today is expected to trigger a new download that replaces both
        // the date and the image.
        databaseHelper.addDate("2000-01-01");
        databaseHelper.addImage(OLD_IMAGE);
        launchToHomePage();
        assertEquals(today, storedDate());
        assertFalse(Arrays.equals(OLD_IMAGE, storedImage()));
    }

    @Test
    public void failedImageDownloadStillOpensHomePage() throws Exception {
        // A new Glide holds no image from an earlier test.
        Glide.tearDown();
        try (ConnectionsFail offline = new ConnectionsFail()) {
            launchToHomePage();
        }
        // The date is still recorded for today even though no image could be stored.
        assertEquals(today, storedDate());
        assertNull(storedImage());
    }

    @Test
    public void launchWithoutConnectionAsksUntilTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network is kept so that it can be put back later in this test.
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(connectivityManager);
        connectivity.setActiveNetworkInfo(null);
        ActivityController<SplashPage> controller = Robolectric.buildActivity(SplashPage.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so only its buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainLooper.idle();
        // The positive button is expected to open the system settings.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        // Cycling back to resume re-runs the check. With the network still absent, a new dialog
        // instance is shown.
        controller.pause().stop().restart().start().resume();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotEquals(dialog, again);
        assertTrue(again.isShowing());

        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainLooper.idle();
        // This takes the second settings intent off the queue.
        shadowOf(controller.get()).getNextStartedActivity();
        connectivity.setActiveNetworkInfo(network);
        controller.pause().stop().restart().start().resume();
        MainLooper.runUntil("HomePage after the network is back", controller.get()::isFinishing);
        // Only the two earlier dialogs exist, so the resume with the network back showed none.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void exitClosesTheApp() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MainLooper.idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homePageShowsTheStoredImageThenOpensTrendingNowPage() {
        databaseHelper.addImage(OLD_IMAGE);
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // With an image stored, the ad view shows it and no toast appears.
        assertNotNull(((ImageView) home.findViewById(R.id.ad)).getDrawable());
        assertNull(ShadowToast.getTextOfLatestToast());
        // After five seconds of looper time, HomePage is expected to open TrendingNowPage and
        // finish.
        MainLooper.advance(5_000);
        assertEquals(TrendingNowPage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void homePageWithoutStoredImageLoadsItFromTheServer() throws Exception {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // With no image stored, the page shows this toast text and then loads the image.
        assertEquals("Failuer", ShadowToast.getTextOfLatestToast());
        ImageView ad = home.findViewById(R.id.ad);
        MainLooper.runUntil("the server's image", () -> ad.getDrawable() != null);
        // The image loaded here is shown but not written to the store.
        assertNull(storedImage());
        MainLooper.advance(5_000);
        assertTrue(home.isFinishing());
    }
}

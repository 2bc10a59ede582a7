/*
 * Tests DatabaseHelper against the Robolectric application. Each table is filled, read through its
 * getter cursors, updated where the helper allows it, and emptied. The rows helper turns a
 * cursor's first column into a list so that whole tables compare in one assertion. The image, time
 * and date tables are expected to keep only their latest row. Notifications are expected to keep
 * one row per id.
 */
package com.mivodex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 11: each table of the local store added to, read, updated and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    DatabaseHelper databaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * Collects column 0 of every row as a string and closes the cursor. An empty cursor gives an
     * empty list.
     */
    static List<String> rows(Cursor cursor) {
        List<String> rows = new ArrayList<>();
        // A fresh cursor sits before its first row, so moveToNext visits every row, starting with
        // the first.
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void contactsAreAddedReadUpdatedAndDeleted() {
        databaseHelper.addContacts("9876543210", "Asha", "4");
        databaseHelper.addContacts("9123456780", "Ravi", "7");
        // The update is keyed by number, so only Ravi's count changes from 7 to 8.
        databaseHelper.updateSearchCount("9123456780", "8");
        // Rows are expected in insertion order.
        assertEquals(Arrays.asList("9876543210", "9123456780"), rows(databaseHelper.getNumbers()));
        assertEquals(Arrays.asList("Asha", "Ravi"), rows(databaseHelper.getNames()));
        assertEquals(Arrays.asList("4", "8"), rows(databaseHelper.getSearchCount()));
        databaseHelper.deleteContacts();
        assertEquals(0, rows(databaseHelper.getNumbers()).size());
    }

    @Test
    public void imageTimeAndDateHoldOneRowEach() {
        databaseHelper.addImage(new byte[]{1, 2});
        // A second add replaces the first image rather than adding a row. The count of 1 below
        // checks this.
        databaseHelper.addImage(new byte[]{3});
        Cursor image = databaseHelper.getImage();
        image.moveToFirst();
        assertArrayEquals(new byte[]{3}, image.getBlob(0));
        assertEquals(1, image.getCount());
        databaseHelper.addTime("9");
        // updateTime is expected to overwrite the single time row, so 9 becomes 15.
        databaseHelper.updateTime("15");
        databaseHelper.addDate("2026-12-16");
        // Adding a second date leaves only the later one.
        databaseHelper.addDate("2026-12-17");
        assertEquals(Arrays.asList("15"), rows(databaseHelper.getTime()));
        assertEquals(Arrays.asList("2026-12-17"), rows(databaseHelper.getDate()));
        databaseHelper.deleteImage();
        databaseHelper.deleteTime();
        databaseHelper.deleteDate();
        // The image table is checked by count rather than through rows, since its column holds a
        // blob.
        assertEquals(0, databaseHelper.getImage().getCount());
        assertEquals(0, rows(databaseHelper.getTime()).size());
        assertEquals(0, rows(databaseHelper.getDate()).size());
    }

    @Test
    public void notificationsAreKeyedByIdAndDeleted() {
        databaseHelper.addNotification(0, "Welcome", "Hello");
        databaseHelper.addNotification(1, "News", "Old");
        // The repeated id 1 keeps one row, holding the newer message, so ids act as keys.
        databaseHelper.addNotification(1, "News", "New");
        assertEquals(Arrays.asList("0", "1"), rows(databaseHelper.getNotificationId()));
        assertEquals(Arrays.asList("Welcome", "News"), rows(databaseHelper.getTitle()));
        assertEquals(Arrays.asList("Hello", "New"), rows(databaseHelper.getMessage()));
        databaseHelper.deleteNotifications();
        assertEquals(0, rows(databaseHelper.getTitle()).size());
    }
}

/*
 * Manages the app's local SQLite database, which has five tables: contacts with a search count, a
 * stored image, a time value, a date value, and notifications with a title and a message. The add
 * methods write with replace, so a row with the same primary key is overwritten. The add methods
 * for image, time and date always use id 1, so through them each of those tables keeps a single
 * row. Each getter queries one column across a whole table and returns an open Cursor, which the
 * caller must iterate and close. Each delete method clears an entire table.
 */
package com.mivodex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String Table_Name1 = "AllContacts";
    private static final String Table_Name2 = "AddImage";
    private static final String Table_Name3 = "TIME";
    private static final String Table_Name4 = "Notifications";
    private static final String Table_Name5 = "DATE";

    private static final String DB_Name = "MivoDex.db";
    /**
     * Passed to SQLiteOpenHelper as the schema version. Raising it triggers onUpgrade, which drops
     * every table, so all stored rows are lost.
     */
    public static final int version = 1;

    private static final String column1 = "number";
    private static final String column2 = "name";
    private static final String column3 = "searchCount";

    private static final String T2column1 = "id";
    private static final String T2column2 = "image";

    private static final String T3column1 = "id";
    private static final String T3column2 = "time";

    private static final String T4column1 = "id";
    private static final String T4column2 = "title";
    private static final String T4column3 = "message";

    private static final String T5column1 = "id";
    private static final String T5column2 = "date";

    DatabaseHelper(Context context) {
        super(context, DB_Name, null, version);
    }

    /**
     * Runs only when the database file is first created. Contacts stores its search count as text,
     * not as a number.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL("" +
                "create table " + Table_Name1 + " (" + column1
                + " VARCHAR, " + column2 + " VHARCHAR, " + column3 + " VARCHAR)");

        // INTEGER PRIMARY KEY makes id the rowid alias. The string "1" written by the add methods
        // is stored as the integer 1 through column affinity.
        sqLiteDatabase.execSQL("" +
                "create table " + Table_Name2 + " (" + T2column1
                + " INTEGER PRIMARY KEY," + T2column2 + " BLOB NOT NULL)");

        sqLiteDatabase.execSQL("" +
                "create table " + Table_Name3 + " (" + T3column1
                + " INTEGER PRIMARY KEY," + T3column2 + " VARCHAR)");

        sqLiteDatabase.execSQL("" +
                "create table " + Table_Name5 + " (" + T5column1
                + " INTEGER PRIMARY KEY," + T5column2 + " VARCHAR)");

        sqLiteDatabase.execSQL("" +
                "create table " + Table_Name4 + " (" + T4column1
                + " INTEGER PRIMARY KEY," + T4column2 + " VARCHAR,"
                + T4column3 + " VARCHAR)");
    }

    /**
     * Ignores both version numbers: any version change drops all five tables and recreates them
     * empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Table_Name1);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Table_Name2);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Table_Name3);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Table_Name4);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Table_Name5);
        onCreate(sqLiteDatabase);
    }

    /**
     * replace deletes any existing id-1 row and inserts this one, so only the latest image
     * remains. Because the column is NOT NULL, a null array makes the insert fail, and replace
     * reports that by returning -1 rather than throwing.
     */
    public void addImage(byte[] data) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", "1");
        cv.put(T2column2, data);
        database.replace(Table_Name2, null, cv);
        Log.e("ADD IMAGE ", "ADDED");
    }

    /**
     * Uses the same fixed id 1 as addImage, so each call replaces the previously stored time.
     */
    public void addTime(String time) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", "1");
        cv.put(T3column2, time);
        database.replace(Table_Name3, null, cv);
    }

    public void addDate(String date) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", "1");
        cv.put(T5column2, date);
        database.replace(Table_Name5, null, cv);
        Log.e("ADD DATE ", "ADDED");
    }

    /**
     * Contacts has no key or unique column, so replace never finds a conflict and acts as a plain
     * insert. Adding the same number twice stores two rows.
     */
    public void addContacts(String number, String name, String count) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(column1, number);
        cv.put(column2, name);
        cv.put(column3, count);
        database.replace(Table_Name1, null, cv);
        Log.e("ADD CONTACTS ", "ADDED");
    }

    /**
     * Unlike the other add methods, the id comes from the caller, so a repeated id overwrites that
     * notification's title and message.
     */
    public void addNotification(int id, String title, String message) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(T4column1, id);
        cv.put(T4column2, title);
        cv.put(T4column3, message);
        database.replace(Table_Name4, null, cv);
    }

    /**
     * getWritableDatabase opens the database, creating it on first use, even though this is only a
     * read.
     */
    public Cursor getNumbers() {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("select " + column1 + " from " + Table_Name1, null);
        return cursor;
    }

    public Cursor getNames() {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("select " + column2 + " from " + Table_Name1, null);
        return cursor;
    }

    public Cursor getSearchCount() {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("select " + column3 + " from " + Table_Name1, null);
        return cursor;
    }

    public Cursor getImage() {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("select " + T2column2 + " from " + Table_Name2, null);
        return cursor;
    }

    public Cursor getDate() {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("select " + T5column2 + " from " + Table_Name5, null);
        return cursor;
    }

    public Cursor getTime() {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("select " + T3column2 + " from " + Table_Name3, null);
        return cursor;
    }

    public Cursor getNotificationId() {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("select id from " + Table_Name4, null);
        return cursor;
    }

    public Cursor getTitle() {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("select " + T4column2 + " from " + Table_Name4, null);
        return cursor;
    }

    public Cursor getMessage() {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("select " + T4column3 + " from " + Table_Name4, null);
        return cursor;
    }

    /**
     * With no where clause this rewrites every row in TIME. On an empty table it inserts nothing,
     * so addTime must have stored a row first.
     */
    public void updateTime(String time) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(T3column2, time);
        database.update(Table_Name3, cv, null, null);
    }

    /**
     * Sets the count on every contact row whose number matches exactly. A number that is not in
     * the table changes nothing and raises no error.
     */
    public void updateSearchCount(String number, String count) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(column3, count);
        database.update(Table_Name1, cv, column1 + "=?", new String[]{String.valueOf(number)});
    }

    /**
     * A null where clause removes all rows; the delete methods below work the same way on their
     * own tables.
     */
    public void deleteImage() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(Table_Name2, null, null);
    }

    public void deleteContacts() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(Table_Name1, null, null);
    }

    public void deleteTime() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(Table_Name3, null, null);
    }

    public void deleteDate() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(Table_Name5, null, null);
    }

    public void deleteNotifications() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(Table_Name4, null, null);
    }

}

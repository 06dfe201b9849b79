/*
 * Opens the SQLite store of locations and changes single rows by id. onCreate builds the table the
 * first time the database is opened. destroy deletes a row and unlock clears its locked flag; each
 * goes through the writable database and returns true only when a row matched the id.
 */
package com.dorbefen.locationmanager.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's location store: one row per {@link LocationModel}.
 */
public class LocationDAO extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "locationmanager.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "locations";

    public LocationDAO(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The locked column defaults to 0, so a row inserted without it starts unlocked.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, "
                + "timestamp TEXT, json TEXT, locked INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Boolean destroy(LocationModel location) {
        String[] args = {String.valueOf(location.getId())};
        // delete returns the number of rows removed, so a second call for the same id returns
        // false.
        return getWritableDatabase().delete(TABLE_NAME, "id = ?", args) > 0;
    }

    public Boolean unlock(LocationModel location) {
        ContentValues values = new ContentValues();
        values.put("locked", 0);
        String[] args = {String.valueOf(location.getId())};
        // SQLite counts the rows the WHERE clause matched, so unlocking a row that is already
        // unlocked still returns true.
        return getWritableDatabase().update(TABLE_NAME, values, "id = ?", args) > 0;
    }
}

/*
 * Creates the SQLite "dock" table and inserts List model objects into it through the app's content
 * provider. An upgrade drops the table and recreates it empty.
 */
package com.bratavo.me.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.bratavo.me.model.List;

/**
 * Inherits only the sync-state constants from ItemTable.
 */
public class DockTable extends ItemTable {

    private final String TAG = "DockTable";

    public static final String TABLE_NAME = "dock";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME
            + "(id integer primary key autoincrement, _id text UNIQUE, position integer not null, " +
            "url text not null," +
            "fixed integer not null," +
            "deleted integer not null," +
            "due integer not null," +
            "overdue integer not null," +
            "icon text not null," +
            "description text not null" +
            ");";


    /**
     * Creates only the table; unlike the calendar and event tables, no index is added.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Ignores both version numbers and always drops and recreates the table, losing every dock
     * row.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(ListTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * Sets every NOT NULL column of the dock table (_id, position, url, fixed, deleted, due,
     * overdue, icon, description) from the List object. A second put of url replaces the first
     * with the same value.
     */
    public static void addElementFromObject(List list, Context context) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", String.valueOf(list.getId()));
        initialValues.put("fixed", list.getFixed());
        initialValues.put("url", list.getUrl());
        initialValues.put("description", list.getDescription());
        initialValues.put("url", list.getUrl());
        initialValues.put("icon", list.getIcon());
        initialValues.put("due", list.getDue());
        initialValues.put("deleted", list.getDeleted());
        initialValues.put("overdue", list.getOverdue());
        initialValues.put("position", list.getPosition());

        // The insert is routed by the "dock" path segment, which has to match TABLE_NAME.
        Uri mUriDock = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_NAME);
        context.getContentResolver().insert(mUriDock, initialValues);
    }


}

/*
 * Manages the tagdescriptionevent table, which pairs an integer tagDescription with an event's
 * s_id held as text in eventId. It offers only whole-table query, insert and delete helpers, each
 * over a caller-supplied SQLiteDatabase with the caller's own selection. eventId is kept current
 * by a trigger created with the event table.
 */
package com.bratavo.me.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.bratavo.me.database.contract.TagDescriptionEventContract;

public class TagDescriptionEventTable extends SQLTable {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tagdescriptionevent " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "tagDescription INTEGER NOT NULL," +
                "eventId TEXT NOT NULL " +
                ")"
        );
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS tagdescriptionevent");
    }

    public static void recreateTable(SQLiteDatabase db) {
        // Data is lost; dropping first keeps CREATE TABLE from failing on an existing table.
        dropTable(db);
        createTable(db);
    }

    public static Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(
                "tagdescriptionevent", //table
                projection, //columns
                selection, //selection
                selectionArgs, //selection args
                null, //groupBy
                null, //having
                sortOrder
        );
    }

    public static Uri insert(SQLiteDatabase db, ContentValues values) {
        long id = db.insert(
                "tagdescriptionevent",
                TagDescriptionEventContract.NULL_COLUMN_HACK,
                values
        );
        // The Uri ends in the new row's _id, or in -1 if SQLiteDatabase.insert failed.
        return Uri.withAppendedPath(TagDescriptionEventContract.CONTENT_URI, String.valueOf(id));
    }

    public static int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("tagdescriptionevent", selection, selectionArgs);
    }

}

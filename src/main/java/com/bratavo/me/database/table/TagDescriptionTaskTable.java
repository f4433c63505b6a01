/*
 * Manages the tagdescriptiontask table, which pairs an integer tagDescription with a task id
 * stored as text. It offers only whole-table query, insert and delete helpers over a
 * caller-supplied SQLiteDatabase, each taking the caller's selection unchanged, so there is no
 * id-based lookup or update.
 */
package com.bratavo.me.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.bratavo.me.database.contract.TagDescriptionTaskContract;

public class TagDescriptionTaskTable extends SQLTable {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tagdescriptiontask " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "tagDescription INTEGER NOT NULL," +
                "taskId TEXT NOT NULL " +
                ")"
        );
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS tagdescriptiontask");
    }

    public static void recreateTable(SQLiteDatabase db) {
        // Data is lost; dropping first keeps CREATE TABLE from failing on an existing table.
        dropTable(db);
        createTable(db);
    }

    public static Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(
                "tagdescriptiontask", //table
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
                "tagdescriptiontask",
                TagDescriptionTaskContract.NULL_COLUMN_HACK,
                values
        );
        // Appends the new row's _id, or -1 after a failed insert, to
        // TagDescriptionTaskContract.CONTENT_URI.
        return Uri.withAppendedPath(TagDescriptionTaskContract.CONTENT_URI, String.valueOf(id));
    }

    public static int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("tagdescriptiontask", selection, selectionArgs);
    }

}

/*
 * Manages the tagevent table, which links a tagId to an event's s_id stored in eventId; a trigger
 * on the event table rewrites eventId whenever that s_id changes. Besides the whole-table helpers
 * it offers queryByEventId. That method takes the event id from the Uri's third path segment, ANDs
 * an eventId match onto the caller's selection, and adds the id as the last argument.
 */
package com.bratavo.me.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.bratavo.me.database.contract.TagEventContract;

import java.util.ArrayList;
import java.util.Arrays;

public class TagEventTable extends SQLTable {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tagevent " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "tagId INTEGER NOT NULL," +
                "eventId TEXT NOT NULL " +
                ")"
        );
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS tagevent");
    }

    public static void recreateTable(SQLiteDatabase db) {
        dropTable(db);
        createTable(db);
    }

    public static Cursor queryByEventId(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(db, projection, eventIdSelection(selection), eventIdSelectionArgs(uri, selectionArgs), sortOrder);
    }

    private static String eventIdSelection(String selection) {
        if (!TextUtils.isEmpty(selection)) {
            // With selection "tagId = ?" and args {"7"}, the query becomes "(tagId = ?) AND
            // eventId = ?" with args {"7", id}. The parentheses keep an OR in the caller's clause
            // from escaping.
            selection = "(" + selection + ") AND eventId = ?";
        } else {
            selection = "eventId = ?";
        }
        return selection;
    }

    private static String[] eventIdSelectionArgs(Uri uri, String[] selectionArgs) {
        String[] iSel;
        // A Uri with fewer than three path segments makes get throw IndexOutOfBoundsException. The
        // caller's array is copied rather than changed.
        String id = uri.getPathSegments().get(2);
        if (selectionArgs != null && selectionArgs.length != 0) {
            ArrayList<String> iSelArray = new ArrayList<>(Arrays.asList(selectionArgs));
            iSelArray.add(id);
            iSel = iSelArray.toArray(new String[iSelArray.size()]);
        } else {
            iSel = new String[]{id};
        }
        return iSel;
    }

    public static Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(
                "tagevent", //table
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
                "tagevent",
                TagEventContract.nullValue,
                values
        );
        // The appended number is the new _id, or -1 if the insert failed.
        return Uri.withAppendedPath(TagEventContract.baseUri, String.valueOf(id));
    }

    public static int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("tagevent", selection, selectionArgs);
    }

}

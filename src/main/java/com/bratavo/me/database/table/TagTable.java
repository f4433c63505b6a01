/*
 * Manages the tag table, two triggers on it, and static query, insert, update and delete helpers
 * over a caller-supplied SQLiteDatabase. The ById variants take the id from the Uri's second path
 * segment and AND an s_id match onto the caller's selection. They append the id after the caller's
 * arguments, so placeholders and values stay aligned. A trigger carries any change to a tag's s_id
 * over to tagtask.
 */
package com.bratavo.me.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.bratavo.me.database.contract.TagContract;

import java.util.ArrayList;
import java.util.Arrays;

public class TagTable extends SQLTable {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tag " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "s_id TEXT NOT NULL," +
                "description TEXT NOT NULL," +
                "syncAction INTEGER NOT NULL DEFAULT 0 " +
                ")"
        );

        // Rows in tagtask that referenced the old s_id through tagId are moved to the new one, so
        // a tag's task links survive an s_id change.
        db.execSQL("CREATE TRIGGER updateTagIdOnTagTask " +
                "AFTER UPDATE OF s_id ON tag " +
                "BEGIN UPDATE tagtask " +
                    "SET tagId = NEW.s_id" +
                    " WHERE tagId = OLD.s_id; " +
                "END");

        // A move of syncAction from 1 to 2 is undone: every tag with that s_id is set back to 1,
        // so a row at 1 updated to 2 stays at 1. Other transitions, such as 0 to 2, stand.
        db.execSQL("CREATE TRIGGER maintainTagCreateState " +
                   "AFTER UPDATE OF syncAction ON tag " +
                   "WHEN OLD.syncAction = 1" +
                   " AND NEW.syncAction = 2" +
                   " BEGIN UPDATE tag " +
                        "SET syncAction = 1" +
                        " WHERE s_id = NEW.s_id; " +
                   "END;");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS tag");
    }

    public static void recreateTable(SQLiteDatabase db) {
        // Dropping removes the table's triggers too, and createTable recreates them; all tag rows
        // are lost.
        dropTable(db);
        createTable(db);
    }

    public static Cursor queryById(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(db, projection, idSelection(uri, selection), idSelectionArgs(uri, selectionArgs), sortOrder);
    }

    private static String idSelection(Uri uri, String selection) {
        if (!TextUtils.isEmpty(selection)) {
            // For example, selection "description = ?" with args {"work"} becomes "(description =
            // ?) AND s_id = ?" with args {"work", id}.
            selection = "(" + selection + ") AND s_id = ?";
        } else {
            selection = "s_id = ?";
        }
        return selection;
    }

    private static String[] idSelectionArgs(Uri uri, String[] selectionArgs) {
        String[] iSel;
        // A Uri with fewer than two path segments makes get throw IndexOutOfBoundsException; the
        // caller's array is copied, not changed.
        String id = uri.getPathSegments().get(1);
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
                "tag", //table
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
                "tag",
                TagContract.nullValue,
                values
        );
        // The Uri ends with the new _id, or -1 on failure; the ById methods match s_id, not this
        // _id.
        return Uri.withAppendedPath(TagContract.tagUri, String.valueOf(id));
    }

    public static int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(
                "tag",
                values,
                selection,
                selectionArgs
        );
    }

    public static int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("tag", selection, selectionArgs);
    }

    public static int deleteById(Uri uri, SQLiteDatabase dbw, String selection, String[] selectionArgs) {
        return delete(dbw, idSelection(uri, selection), idSelectionArgs(uri, selectionArgs));
    }

    public static int updateById(Uri uri, SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return update(db, values, idSelection(uri, selection), idSelectionArgs(uri, selectionArgs));
    }

}

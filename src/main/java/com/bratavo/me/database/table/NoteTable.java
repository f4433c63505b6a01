/*
 * Manages the note table, which has no triggers and no s_id column, through static helpers over a
 * caller-supplied SQLiteDatabase. Id-based queries, updates and deletes match the local _id rather
 * than an s_id, taking it from the Uri's second path segment. That is the same number insert
 * appends to the Uri it returns.
 */
package com.bratavo.me.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.bratavo.me.database.contract.NoteContract;

import java.util.ArrayList;
import java.util.Arrays;

public class NoteTable extends SQLTable {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE note " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "title TEXT NOT NULL," +
                "description TEXT NOT NULL," +
                "date TEXT NOT NULL," +
                "taskId TEXT NOT NULL " +
                ")"
        );
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS note");
    }

    /**
     * All notes are lost; the drop is needed because CREATE TABLE fails on an existing table.
     */
    public static void recreateTable(SQLiteDatabase db) {
        dropTable(db);
        createTable(db);
    }

    public static Cursor queryById(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(db, projection, idSelection(uri, selection), idSelectionArgs(uri, selectionArgs), sortOrder);
    }

    private static String idSelection(Uri uri, String selection) {
        if (!TextUtils.isEmpty(selection)) {
            // With selection "taskId = ?" and args {"t"}, the result is "(taskId = ?) AND _id = ?"
            // with args {"t", id}. The parentheses stop an OR in the caller's clause from binding
            // past the id match.
            selection = "(" + selection + ") AND _id = ?";
        } else {
            selection = "_id = ?";
        }
        return selection;
    }

    private static String[] idSelectionArgs(Uri uri, String[] selectionArgs) {
        String[] iSel;
        // Throws IndexOutOfBoundsException if the Uri has fewer than two path segments; the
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
                "note", //table
                projection, //columns
                selection, //selection
                selectionArgs, //selection args
                null, //groupBy
                null, //having
                sortOrder
        );
    }

    public static Uri insert(SQLiteDatabase db, ContentValues values) {
        // taskId is the column set to NULL when values is empty. Any insert that leaves out a NOT
        // NULL column, taskId included, fails, so SQLiteDatabase.insert returns -1 and the Uri
        // ends in "-1".
        long id = db.insert(
                "note",
                NoteContract.c_taskId,
                values
        );
        return Uri.withAppendedPath(NoteContract.CONTENT_URI, String.valueOf(id));
    }

    public static int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(
                "note",
                values,
                selection,
                selectionArgs
        );
    }

    public static int deleteById(Uri uri, SQLiteDatabase db, String selection, String[] selectionArgs) {
        return delete(db, idSelection(uri, selection), idSelectionArgs(uri, selectionArgs));
    }

    public static int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("note", selection, selectionArgs);
    }

    public static int updateById(Uri uri, SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return update(db, values, idSelection(uri, selection), idSelectionArgs(uri, selectionArgs));
    }

}

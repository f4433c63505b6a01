/*
 * Builds, drops and rebuilds the calendar table, and runs queries, inserts, updates and deletes on
 * it through static methods that each take the caller's SQLiteDatabase. The ById variants read the
 * id from the Uri's second path segment and AND a match on s_id onto any caller selection. They
 * append the id as the last argument, so placeholders and arguments stay in step.
 */
package com.bratavo.me.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.bratavo.me.database.contract.CalendarContract;

import java.util.ArrayList;
import java.util.Arrays;

public class CalendarTable extends SQLTable {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE calendar " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "s_id TEXT NOT NULL," +
                "description TEXT NOT NULL," +
                "color TEXT NOT NULL," +
                "visible BOOLEAN NOT NULL DEFAULT 1," +
                "syncAction INTEGER NOT NULL DEFAULT 0 " +
                ")"
        );
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS calendar");
    }

    public static void recreateTable(SQLiteDatabase db) {
        // Dropping first is required because CREATE TABLE without IF NOT EXISTS fails when the
        // table is already present, and every stored calendar row is lost.
        dropTable(db);
        createTable(db);
    }

    public static Cursor queryById(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(db, projection, idSelection(uri, selection), idSelectionArgs(uri, selectionArgs), sortOrder);
    }

    private static String idSelection(Uri uri, String selection) {
        // The caller's clause is parenthesised so an OR inside it cannot bind past the added
        // condition: "a = ? OR b = ?" becomes "(a = ? OR b = ?) AND s_id = ?".
        if (!TextUtils.isEmpty(selection)) {
            selection = "(" + selection + ") AND s_id = ?";
        } else {
            selection = "s_id = ?";
        }
        return selection;
    }

    private static String[] idSelectionArgs(Uri uri, String[] selectionArgs) {
        String[] iSel;
        // This reads the second path segment, so a Uri with fewer than two segments makes get
        // throw IndexOutOfBoundsException. The caller's array is copied, not altered, and the id
        // goes last to match the trailing placeholder: args {"x"} with id "abc" give {"x", "abc"}.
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
                "calendar", //table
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
                "calendar",
                CalendarContract.nullValue,
                values
        );
        // SQLiteDatabase.insert returns the new rowid, which the INTEGER PRIMARY KEY _id column
        // aliases, or -1 on failure, in which case the Uri ends in "-1". The appended value is
        // _id, while queryById matches s_id.
        return Uri.withAppendedPath(CalendarContract.calendarUri, String.valueOf(id));
    }

    public static int deleteById(Uri uri, SQLiteDatabase db, String selection, String[] selectionArgs) {
        return delete(db, idSelection(uri, selection), idSelectionArgs(uri, selectionArgs));
    }

    public static int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("calendar", selection, selectionArgs);
    }

    public static int updateById(Uri uri, SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return update(db, values, idSelection(uri, selection), idSelectionArgs(uri, selectionArgs));
    }

    public static int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(
                "calendar",
                values,
                selection,
                selectionArgs
        );
    }

}

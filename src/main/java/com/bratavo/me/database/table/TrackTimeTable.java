/*
 * Holds integer time values keyed by a text track id in the tracktime table. Its static methods
 * create, drop and rebuild that table and wrap SQLiteDatabase insert, delete and query calls on
 * it. queryByTrackId filters a query down to one track by appending "trackId = ?" to the caller's
 * clause and placing the track id from path segment 2 of the uri after the caller's arguments.
 */
package com.bratavo.me.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.bratavo.me.database.contract.TrackTimeContract;

import java.util.ArrayList;
import java.util.Arrays;

public class TrackTimeTable extends SQLTable {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tracktime" +
                        " (" +
                        "_id INTEGER PRIMARY KEY," +
                        "trackId TEXT NOT NULL," +
                        "time INTEGER NOT NULL" +
                        " )"
        );
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS tracktime");
    }

    /**
     * The drop-then-create order lets the rebuild run over an existing table, and every stored
     * time row is removed.
     */
    public static void recreateTable(SQLiteDatabase db) {
        dropTable(db);
        createTable(db);
    }

    // Insert Row
    public static Uri insertRow(SQLiteDatabase dbReference, ContentValues insertValues) {
        // With empty insertValues, the contract's nullString column is inserted as NULL so the
        // statement stays valid. If the insert fails, -1 comes back.
        long row_id = dbReference.insert(
                "tracktime",
                TrackTimeContract.nullString,
                insertValues
        );

        // The uri is tracktimeUri with the row id appended, ending in "-1" after a failed insert.
        return Uri.withAppendedPath(TrackTimeContract.tracktimeUri, String.valueOf(row_id));

    }
    // Delete Rows
    public static int deleteRows(SQLiteDatabase dbReference, String selection, String[] selectionArgs) {

        // A null selection empties the table; the count of deleted rows is returned.
        return  dbReference.delete(
                "tracktime",
                selection,
                selectionArgs
        );
    }
    //Query Rows
    public static Cursor queryRows(SQLiteDatabase dbReference, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dbReference.query(
                "tracktime",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                selection,             // The columns for the WHERE clause
                selectionArgs,         // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );

    }

    public static Cursor queryByTrackId(Uri uri,SQLiteDatabase dbReference, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // For instance, "time > ?" with {"30"} and track "t5" runs "(time > ?) AND trackId = ?"
        // with {"30", "t5"}.
        return queryRows(dbReference, projection, appendTrackIdSelection(selection), trackIdArgs(uri, selectionArgs), sortOrder);
    }

    private static String appendTrackIdSelection(String selection) {
        // Without the parentheses, an OR in the caller's clause would bind looser than the added
        // AND.
        return (TextUtils.isEmpty(selection) ? "" : ("(" + selection + ") AND ")) + "trackId = ?";
    }

    // Appends the track id taken from the uri path to the selection arguments
    private static String[] trackIdArgs(Uri uri,String[] selectionArgs) {
        // If the uri has fewer than three path segments, get throws IndexOutOfBoundsException.
        String trackId = uri.getPathSegments().get(2);
        String[] selection;
        if (selectionArgs == null || selectionArgs.length == 0) {
            selection = new String[]{trackId};
        } else {
            ArrayList<String> selection_list = new ArrayList<>(Arrays.asList(selectionArgs));
            selection_list.add(trackId);
            selection = new String[selection_list.size()];
            selection_list.toArray(selection);
        }
        return selection;
    }

}

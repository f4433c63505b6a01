/*
 * Stores track-to-calendar pairs in the trackcalendar table, with both ids kept as text. Schema
 * methods create, drop and rebuild the table, and insertRow, deleteRows and queryRows pass
 * straight to SQLiteDatabase. queryByTrackId narrows queryRows to one track: it appends "trackId =
 * ?" and binds the track id taken from path segment 2 of the uri.
 */
package com.bratavo.me.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.bratavo.me.database.contract.TrackCalendarContract;

import java.util.ArrayList;
import java.util.Arrays;

public class TrackCalendarTable extends SQLTable {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE trackcalendar" +
                        " (" + "_id INTEGER PRIMARY KEY," +
                        "trackId TEXT NOT NULL," +
                        "calendarId TEXT NOT NULL " + ")"
        );
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS trackcalendar");
    }

    /**
     * The drop comes first so createTable works when the table already exists; all pairs are lost.
     */
    public static void recreateTable(SQLiteDatabase db) {
        dropTable(db);
        createTable(db);
    }

    // Insert Row
    public static Uri insertRow(SQLiteDatabase dbReference, ContentValues insertValues) {
        // The contract's nullValue column lets an empty insertValues still produce a valid INSERT.
        // On error, insert returns -1, which ends up as the last path segment of the returned uri.
        long row_id = dbReference.insert(
                "trackcalendar",
                TrackCalendarContract.nullValue,
                insertValues
        );

        return Uri.withAppendedPath(TrackCalendarContract.baseUri, String.valueOf(row_id));

    }
    // Delete Rows
    public static int deleteRows(SQLiteDatabase dbReference, String selection, String[] selectionArgs) {

        // A null selection removes every row; the number of removed rows is returned.
        return  dbReference.delete(
                "trackcalendar",
                selection,
                selectionArgs
        );
    }
    //Query Rows
    public static Cursor queryRows(SQLiteDatabase dbReference, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dbReference.query(
                "trackcalendar",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                selection,             // The columns for the WHERE clause
                selectionArgs,         // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );

    }

    public static Cursor queryByTrackId(Uri uri,SQLiteDatabase dbReference, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The caller's placeholders come first and the track id fills the last one. For example,
        // "calendarId = ?" with {"c1"} and track "t9" runs "(calendarId = ?) AND trackId = ?" with
        // {"c1", "t9"}.
        return queryRows(dbReference, projection, appendTrackIdSelection(selection), trackIdArgs(uri, selectionArgs), sortOrder);
    }

    private static String appendTrackIdSelection(String selection) {
        // Wrapping the caller's clause in parentheses stops an OR inside it from binding looser
        // than the AND; an empty clause leaves just "trackId = ?".
        return (TextUtils.isEmpty(selection) ? "" : ("(" + selection + ") AND ")) + "trackId = ?";
    }

    // Appends the track id taken from the uri path to the selection arguments
    private static String[] trackIdArgs(Uri uri,String[] selectionArgs) {
        // A uri with fewer than three path segments makes get throw IndexOutOfBoundsException.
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

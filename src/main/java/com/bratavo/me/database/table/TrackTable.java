package com.bratavo.me.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.bratavo.me.database.contract.TrackContract;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static helpers for the track table. Unlike task, s_id here is NOT NULL but not UNIQUE, and
 * createTable defines no triggers, so link tables that store trackId as text are not updated when
 * it changes.
 */
public class TrackTable extends SQLTable {

    public static void createTable(SQLiteDatabase db) {
         db.execSQL("CREATE TABLE track" +
                 " (" +
                 "_id INTEGER PRIMARY KEY," +
                 "s_id TEXT NOT NULL," +
                 "name TEXT NOT NULL," +
                 "description TEXT," +
                 "position INTEGER," +
                 "type INTEGER," +
                 "allLists BOOLEAN," +
                 "allCalendars BOOLEAN," +
                 "period INTEGER," +
                 "content INTEGER," +
                 "starred BOOLEAN," +
                 "dueDate INTEGER," +
                 "isOpen BOOLEAN NOT NULL," +
                 "isStack BOOLEAN NOT NULL," +
                 "stack TEXT," +
                 "sync_action INTEGER NOT NULL DEFAULT 0" +
                 " )");
   }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS track");
    }

    /**
     * Drops every row before recreating. createTable alone fails if track already exists.
     */
    public static void recreateTable(SQLiteDatabase db) {
        dropTable(db);
        createTable(db);
    }

    //Insert Row
    public static Uri insertRow(SQLiteDatabase dbReference, ContentValues insertValues) {
        // description is nullable, so naming it as the null column lets an empty ContentValues
        // still form a valid INSERT. isOpen and isStack are NOT NULL without defaults, so they
        // must be supplied, or insert returns -1.
        long row_id = dbReference.insert(
                "track",
                "description",
                insertValues
        );
        return Uri.withAppendedPath(TrackContract.trackUri, String.valueOf(row_id));
    }
    //Delete Rows
    public static int deleteRows(SQLiteDatabase dbReference, String selection, String[] selectionArgs) {

        return dbReference.delete(
                "track",  // The table to delete from
                selection,             // The columns for the WHERE clause
                selectionArgs         // The values for the WHERE clause
        );

    }
    //Query Rows
    public static Cursor queryRows(SQLiteDatabase dbReference, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dbReference.query(
                "track",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                selection,             // The columns for the WHERE clause
                selectionArgs,         // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );
    }

    /**
     * Because s_id is not unique, every track with that s_id is deleted, narrowed by the caller's
     * selection.
     */
    public static int deleteBySId(Uri uri,SQLiteDatabase dbReference, String selection, String[] selectionArgs) {
        return deleteRows(dbReference,appendSIdSelection(uri,selection),sIdArgs(uri,selectionArgs));
    }
    /**
     * Appended last so its "?" pairs with the s_id that sIdArgs binds last.
     */
    private static String appendSIdSelection(Uri uri, String selection) {
        return (TextUtils.isEmpty(selection) ? "" : ("(" + selection + ") AND ")) + "s_id = ?";
    }
    // Appends the s_id taken from the uri path to the selection arguments
    private static String[] sIdArgs(Uri uri,String[] selectionArgs) {
        // s_id is path segment 1, for example "9" for a/9. A shorter path throws
        // IndexOutOfBoundsException.
        String s_id = uri.getPathSegments().get(1);
        String[] selection;
        if (selectionArgs == null || selectionArgs.length == 0) {
            selection = new String[]{s_id};
        } else {
            ArrayList<String> selection_list = new ArrayList<>(Arrays.asList(selectionArgs));
            selection_list.add(s_id);
            selection = new String[selection_list.size()];
            selection_list.toArray(selection);
        }
        return selection;
    }
}

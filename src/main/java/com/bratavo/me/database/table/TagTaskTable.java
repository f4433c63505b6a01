/*
 * Stores tag-to-task links in the tagtask table, with an integer tagId beside the task's text id.
 * createTable, dropTable and recreateTable manage the schema, and the row methods pass straight to
 * SQLiteDatabase for this one table. queryByTaskId narrows a caller's query to one task: it
 * appends a "taskId = ?" clause and binds the id read from path segment 2 of the uri, so that
 * clause and its argument must both stay last.
 */
package com.bratavo.me.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.bratavo.me.database.contract.TagTaskContract;

import java.util.ArrayList;
import java.util.Arrays;

public class TagTaskTable extends SQLTable {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tagtask" +
                        " (" +
                        "_id INTEGER PRIMARY KEY," +
                        "tagId INTEGER NOT NULL," +
                        "taskId TEXT NOT NULL " +
                        ")"
        );
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS tagtask");
    }

    /**
     * Dropping first lets createTable run even when the table already exists, and every stored
     * link is lost.
     */
    public static void recreateTable(SQLiteDatabase db) {
        dropTable(db);
        createTable(db);
    }

    // Query Rows
    public static Cursor queryByTaskId(Uri uri,SQLiteDatabase dbReference, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Both helpers work on the caller's own values, so the placeholders line up in order. For
        // example, selection "tagId = ?" with args {"3"} and id "abc" in the uri runs "(tagId = ?)
        // AND taskId = ?" with {"3", "abc"}.
        return queryRows(dbReference, projection, appendTaskIdSelection(selection), taskIdArgs(uri, selectionArgs), sortOrder);
    }

    private static String appendTaskIdSelection(String selection) {
        // The parentheses keep an OR in the caller's clause from reaching past the AND. A null or
        // empty selection leaves only "taskId = ?".
        return (TextUtils.isEmpty(selection) ? "" : ("(" + selection + ") AND ")) + "taskId = ?";
    }

    // Appends the task id taken from the uri path to the selection arguments
    private static String[] taskIdArgs(Uri uri,String[] selectionArgs) {
        // The uri needs at least three path segments, or get throws IndexOutOfBoundsException.
        String taskId = uri.getPathSegments().get(2);
        String[] selection;
        if (selectionArgs == null || selectionArgs.length == 0) {
            selection = new String[]{taskId};
        } else {
            ArrayList<String> selection_list = new ArrayList<>(Arrays.asList(selectionArgs));
            selection_list.add(taskId);
            selection = new String[selection_list.size()];
            selection_list.toArray(selection);
        }
        return selection;
    }

    public static Cursor queryRows(SQLiteDatabase dbReference, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        return dbReference.query(
                "tagtask",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                selection,             // The columns for the WHERE clause
                selectionArgs,         // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );
    }


    // Insert Row
    public static Uri insertRow(SQLiteDatabase dbReference, ContentValues insertValues) {
        // If insertValues is empty, the contract's nullValue column is written as NULL so the
        // statement stays valid. insert returns -1 on error, and the uri then ends in "-1".
        long row_id = dbReference.insert(
                "tagtask",
                TagTaskContract.nullValue,
                insertValues
        );

        return Uri.withAppendedPath(TagTaskContract.baseUri, String.valueOf(row_id));

    }
    // Delete Rows
    public static int deleteRows(SQLiteDatabase dbReference, String selection, String[] selectionArgs) {
        // A null selection deletes every row, and the count of deleted rows is returned.
        return dbReference.delete("tagtask",selection,selectionArgs);
    }

}

/*
 * Stores tasks in the task table and offers static schema and row operations on it. Most row
 * methods take a uri, add one "column = ?" clause after the caller's selection, and bind a value
 * read from the uri path before handing off to queryRows, updateRows or deleteRows. List ids,
 * s_ids and father ids are all read from path segment 1, so the column that gets matched depends
 * only on which method the caller picks. SQLite runs the triggers as part of the update statement
 * that changes a task.
 */
package com.bratavo.me.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.bratavo.me.database.contract.TaskContract;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static helpers for the task table. Other rows refer to a task by its s_id text (tagtask.taskId,
 * note.taskId, tagdescriptiontask.taskId, father_repeating_task), and the triggers below keep them
 * in step.
 */
public class TaskTable extends SQLTable {

    public static void createTable(SQLiteDatabase db) {
         // Each NOT NULL column without a DEFAULT, such as due_date, list_id, completed_date or
         // father_repeating_task, must be supplied on insert. insertRow ignores conflicts, so a
         // row missing one of them is skipped rather than stored.
         db.execSQL(
            "CREATE TABLE task" +
                    " (" +
                    "_id INTEGER PRIMARY KEY," +
                    "s_id TEXT UNIQUE," +
                    "title TEXT NOT NULL," +
                    "position INTEGER AUTO_INCREMENT NOT NULL," +
                    "dued BOOLEAN NOT NULL," +
                    "due_date TEXT NOT NULL," +
                    "energy INTEGER NOT NULL DEFAULT 0," +
                    "time INTEGER NOT NULL DEFAULT 0," +
                    "repeating INTEGER NOT NULL DEFAULT 0," +
                    "repeating_date TEXT NOT NULL," +
                    "starred BOOLEAN NOT NULL," +
                    "description TEXT," +
                    "father_task TEXT," +
                    "completed BOOLEAN NOT NULL," +
                    "completed_date TEXT NOT NULL," +
                    "scheduled BOOLEAN NOT NULL," +
                    "scheduled_date TEXT NOT NULL," +
                    "overdue INTEGER NOT NULL," +
                    "is_open BOOLEAN NOT NULL," +
                    "list_id TEXT NOT NULL," +
                    "father_repeating_task TEXT NOT NULL," +
                    "sync_action INTEGER NOT NULL DEFAULT 0" +
                    " )"
            );
        // Fires only when an UPDATE sets s_id. For example, changing a task from "a" to "b"
        // rewrites every tagtask row with taskId "a" to "b", so the task keeps its tags.
        db.execSQL("CREATE TRIGGER updateTaskIdOnTagTask AFTER UPDATE OF s_id ON task BEGIN " +
                "UPDATE tagtask SET taskId = NEW.s_id" +
                " WHERE taskId = OLD.s_id; END");
        // the task's notes and the tag names still waiting for a tag follow it the same way
        db.execSQL("CREATE TRIGGER updateTaskIdOnNoteAndTagDescription AFTER UPDATE OF s_id ON task BEGIN " +
                "UPDATE note SET taskId = NEW.s_id WHERE taskId = OLD.s_id; " +
                "UPDATE tagdescriptiontask SET taskId = NEW.s_id WHERE taskId = OLD.s_id; END");

        // a created task that is updated before being synced stays marked as created
        db.execSQL("CREATE TRIGGER maintainTaskCreateState " +
                "AFTER UPDATE OF sync_action ON task" +
                " WHEN OLD.sync_action = 1 AND NEW.sync_action = 2" +
                " BEGIN UPDATE task SET sync_action = 1" +
                " WHERE s_id = NEW.s_id;" +
                " END;");
        // propagates a changed s_id to the tasks repeating from it
        db.execSQL("CREATE TRIGGER updateRepeatingTaskId " +
                "AFTER UPDATE OF s_id ON task" +
                " BEGIN UPDATE task" +
                " SET father_repeating_task = NEW.s_id" +
                " WHERE father_repeating_task = OLD.s_id;" +
                " END;");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS task");
    }

    /**
     * Dropping the table also drops its four triggers, and createTable makes them again; all task
     * rows are lost.
     */
    public static void recreateTable(SQLiteDatabase db) {
        dropTable(db);
        createTable(db);
    }
    //Query Rows
    public static Cursor queryByListId(Uri uri,SQLiteDatabase dbReference, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With selection "completed = ?" and args {"0"}, the query runs "(completed = ?) AND
        // list_id = ?" with {"0", listId}, where listId is path segment 1.
        return queryRows(dbReference, projection, appendListIdSelection(selection), listIdArgs(uri, selectionArgs), sortOrder);
    }

    private static String appendListIdSelection(String selection) {
        return (TextUtils.isEmpty(selection) ? "" : ("(" + selection + ") AND ")) + "list_id = ?";
    }

    // Appends the list id taken from the uri path to the selection arguments
    private static String[] listIdArgs(Uri uri,String[] selectionArgs) {
        // The uri needs at least two path segments, or get throws IndexOutOfBoundsException.
        String listId = uri.getPathSegments().get(1);
        String[] selection;
        if (selectionArgs == null || selectionArgs.length == 0) {
            selection = new String[]{listId};
        } else {
            ArrayList<String> selection_list = new ArrayList<>(Arrays.asList(selectionArgs));
            selection_list.add(listId);
            selection = new String[selection_list.size()];
            selection_list.toArray(selection);
        }
        return selection;
    }

    public static Cursor queryBySId(Uri uri,SQLiteDatabase dbReference, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The s_id is read from path segment 1, the same position list ids use, so a uri routed
        // here must carry an s_id there.
        return queryRows(dbReference, projection, appendSIdSelection(uri,selection), sIdArgs(uri,selectionArgs), sortOrder);
    }

    private static String appendSIdSelection(Uri uri, String selection) {
        return (TextUtils.isEmpty(selection) ? "" : ("(" + selection + ") AND ")) + "s_id = ?";
    }

    // Appends the s_id taken from the uri path to the selection arguments
    private static String[] sIdArgs(Uri uri,String[] selectionArgs) {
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

    public static Cursor queryRows(SQLiteDatabase dbReference, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        return dbReference.query(
                "task",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                selection,             // The columns for the WHERE clause
                selectionArgs,         // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );
    }

    //Insert Row
    public static Uri insertRow(SQLiteDatabase dbReference, ContentValues insertValues) {

        // s_id is UNIQUE, and CONFLICT_IGNORE skips an insert whose s_id already exists instead of
        // throwing, so re-inserting a known task leaves the stored row unchanged.
        long row_id = dbReference.insertWithOnConflict(
                    "task",
                    TaskContract.nullValue,
                    insertValues,
                    SQLiteDatabase.CONFLICT_IGNORE
        );

        return Uri.withAppendedPath(TaskContract.taskUri, String.valueOf(row_id));
    }
    //Update Rows
    public static int updateRows(SQLiteDatabase dbReference, ContentValues updateValues, String selection, String[] selectionArgs) {
        // Changing s_id through here fires the triggers above. The count returned covers only task
        // rows updated directly by the statement, not rows changed by triggers.
        return dbReference.update("task",updateValues,selection,selectionArgs);
    }

    public static int updateBySId(Uri uri,SQLiteDatabase dbReference, ContentValues updateValues, String selection, String[] selectionArgs) {
        // Since s_id is UNIQUE, the added "s_id = ?" limits the update to at most one row.
        return updateRows(dbReference, updateValues, appendSIdSelection(uri,selection), sIdArgs(uri,selectionArgs));
    }
    //Delete Rows
    public static int deleteRows(SQLiteDatabase dbReference, String selection, String[] selectionArgs) {
        // A null selection deletes every task. The triggers in createTable fire only on updates,
        // so deleting a task does not touch the rows in other tables that refer to it.
        return dbReference.delete("task",selection,selectionArgs);
    }
    public static int deleteBySId(Uri uri,SQLiteDatabase dbReference, String selection, String[] selectionArgs) {
        return deleteRows(dbReference,appendSIdSelection(uri,selection),sIdArgs(uri,selectionArgs));
    }
    public static int deleteByListId(Uri uri,SQLiteDatabase dbReference) {
        // Passing "" and null makes "list_id = ?" the whole clause, so every task in the list
        // named by path segment 1 is deleted.
        return deleteRows(dbReference,appendListIdSelection(""),listIdArgs(uri, (String[]) null));
    }

    public static int deleteByFatherRepeatingTask(Uri uri,SQLiteDatabase dbReference, String selection, String[] selectionArgs) {
        // Deletes the tasks whose father_repeating_task equals path segment 1, further narrowed by
        // the caller's selection.
        return deleteRows(dbReference, appendFatherRepeatingTaskSelection(uri,selection),
                fatherRepeatingTaskArgs(uri, selectionArgs));
    }


    private static String appendFatherRepeatingTaskSelection(Uri uri,String selection) {
        return (TextUtils.isEmpty(selection) ? "" : ("(" + selection + ") AND ")) + "father_repeating_task = ?";
    }

    // Appends the father repeating task id taken from the uri path to the selection arguments
    private static String[] fatherRepeatingTaskArgs(Uri uri,String[] selectionArgs) {
        String fatherRepeatingTaskId = uri.getPathSegments().get(1);
        String[] selection;
        if (selectionArgs == null || selectionArgs.length == 0) {
            selection = new String[]{fatherRepeatingTaskId};
        } else {
            ArrayList<String> selection_list = new ArrayList<>(Arrays.asList(selectionArgs));
            selection_list.add(fatherRepeatingTaskId);
            selection = new String[selection_list.size()];
            selection_list.toArray(selection);
        }
        return selection;
    }

    public static int deleteByFatherTask(Uri uri,SQLiteDatabase dbReference, String selection, String[] selectionArgs) {
        // Reuses sIdArgs, so the father's id comes from path segment 1 and is bound to the
        // "father_task = ?" placeholder; rows are matched on father_task, not s_id.
        return deleteRows(dbReference, appendFatherTaskSelection(uri,selection), sIdArgs(uri, selectionArgs));
    }

    private static String appendFatherTaskSelection(Uri uri,String selection) {
        return (TextUtils.isEmpty(selection) ? "" : ("(" + selection + ") AND ")) + "father_task = ?";
    }
}

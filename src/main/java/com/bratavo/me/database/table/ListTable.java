/*
 * Manages the list table, which holds both lists and stacks told apart by isStack, along with two
 * triggers and static query, insert, update and delete helpers over a caller-supplied
 * SQLiteDatabase. The selection helpers compose: the stack variants first add an isStack filter,
 * and the ByUri variants then pass through queryById, which adds an s_id match taken from the
 * Uri's second path segment. Each helper wraps the existing clause in parentheses and appends its
 * own argument last, so arguments line up with placeholders however many filters are stacked.
 */
package com.bratavo.me.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.bratavo.me.database.contract.ListContract;

import java.util.ArrayList;
import java.util.Arrays;

public class ListTable extends SQLTable {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE list " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "s_id TEXT," +
                "description TEXT NOT NULL," +
                "position INTEGER AUTO_INCREMENT NOT NULL," +
                "deleted BOOLEAN NOT NULL," +
                "isStack BOOLEAN NOT NULL," +
                "stack TEXT," +
                "action INTEGER NOT NULL DEFAULT 0," +
                "fixed BOOLEAN NOT NULL," +
                "icon TEXT," +
                "isOpen BOOLEAN NOT NULL," +
                "syncAction INTEGER NOT NULL DEFAULT 0 " +
                ")"
        );

        // Tasks refer to a list by its s_id, so when that changes, task rows with the old list_id
        // follow. s_id may be NULL here, and since NULL never equals anything, a list that had no
        // s_id moves no tasks.
        db.execSQL("CREATE TRIGGER updateTasksListId " +
                "AFTER UPDATE OF s_id ON list " +
                "BEGIN UPDATE task " +
                    "SET list_id = NEW.s_id" +
                    " WHERE task.list_id = OLD.s_id; " +
                "END;");

        // An update that takes syncAction from 1 to 2 is reverted to 1 on every list row sharing
        // that s_id, so such a row keeps 1. With a NULL s_id no row matches, and the 2 stands.
        db.execSQL("CREATE TRIGGER maintainListCreateState " +
                   "AFTER UPDATE OF syncAction ON list " +
                   "WHEN OLD.syncAction = 1" +
                   " AND NEW.syncAction = 2" +
                   " BEGIN UPDATE list " +
                        "SET syncAction = 1" +
                        " WHERE s_id = NEW.s_id; " +
                   "END;");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS list");
    }

    public static void recreateTable(SQLiteDatabase db) {
        // Dropping also removes both triggers, which createTable recreates, and all list rows are
        // lost.
        dropTable(db);
        createTable(db);
    }

    public static Cursor queryById(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(db, projection, idSelection(uri, selection), idSelectionArgs(uri, selectionArgs), sortOrder);
    }

    public static Cursor queryNonStackListsByUri(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Composes two filters: with no caller selection the query becomes "(isStack = ?) AND s_id
        // = ?" with args {"0", id}, because the isStack value is added before queryById appends
        // the id.
        return queryById(uri, db, projection, stackSelection(selection), stackSelectionArgs(false, selectionArgs), sortOrder);
    }

    public static Cursor queryNonStackLists(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(db, projection, stackSelection(selection), stackSelectionArgs(false, selectionArgs), sortOrder);
    }

    public static Cursor queryStackListsByUri(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return queryById(uri, db, projection, stackSelection(selection), stackSelectionArgs(true, selectionArgs), sortOrder);
    }

    public static Cursor queryStackLists(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(db, projection, stackSelection(selection), stackSelectionArgs(true, selectionArgs), sortOrder);
    }

    /**
     * The drawer's rows: lists and stacks together, in position order unless the caller sorts
     * otherwise.
     */
    public static Cursor queryLeftMenu(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(db, projection, selection, selectionArgs, TextUtils.isEmpty(sortOrder) ? "position ASC" : sortOrder);
    }

    private static String stackSelection(String selection) {
        if (!TextUtils.isEmpty(selection)) {
            // Parenthesising keeps an OR in the caller's clause from escaping the isStack
            // condition.
            selection = "(" + selection + ") AND isStack = ?";
        } else {
            selection = "isStack = ?";
        }
        return selection;
    }

    /**
     * Adds "1" for stacks or "0" for plain lists after the caller's arguments, building a new
     * array instead of modifying the one passed in.
     */
    private static String[] stackSelectionArgs(boolean isStack, String[] selectionArgs) {
        if (selectionArgs != null && selectionArgs.length != 0) {
            ArrayList<String> iSelArray = new ArrayList<>(Arrays.asList(selectionArgs));
            iSelArray.add(isStack ? "1" : "0");
            selectionArgs = iSelArray.toArray(new String[iSelArray.size()]);
        } else {
            selectionArgs = new String[]{ isStack ? "1" : "0" };
        }
        return selectionArgs;
    }

    private static String idSelection(Uri uri, String selection) {
        if (!TextUtils.isEmpty(selection)) {
            selection = "(" + selection + ") AND s_id = ?";
        } else {
            selection = "s_id = ?";
        }
        return selection;
    }

    private static String[] idSelectionArgs(Uri uri, String[] selectionArgs) {
        String[] iSel;
        // Reads the second path segment; a Uri with fewer segments makes get throw
        // IndexOutOfBoundsException.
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
                "list", //table
                projection, //columns
                selection, //selection
                selectionArgs, //selection args
                null, //groupBy
                null, //having
                sortOrder
        );
    }

    public static Uri insert(SQLiteDatabase db, ContentValues values) {
        // If values is empty, stack is the column inserted as NULL, since SQLite cannot insert a
        // row that names no columns. The returned Uri ends in the new rowid (the _id), or -1 if
        // the insert failed.
        long id = db.insert(
                "list",
                "stack",
                values
        );
        return Uri.withAppendedPath(ListContract.listUri, String.valueOf(id));
    }

    public static int updateById(Uri uri, SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return update(db, values, idSelection(uri, selection), idSelectionArgs(uri, selectionArgs));
    }

    public static int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(
                "list",
                values,
                selection,
                selectionArgs
        );
    }

    public static int deleteById(Uri uri, SQLiteDatabase dbw, String selection, String[] selectionArgs) {
        return delete(dbw, idSelection(uri, selection), idSelectionArgs(uri, selectionArgs));
    }

    public static int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("list", selection, selectionArgs);
    }

}

/*
 * Stores, reads and removes pending links between a task id and a tag name, as plain string pairs.
 * FullTaskLoader.loadTags reads these rows and turns each name into a tag that has no id.
 */
package com.bratavo.me.database.contract;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;

/**
 * Tags linked to a task by name while no tag of that name is stored yet. TagSync links them once
 * the tag exists and then removes the row.
 */
public class TagDescriptionTaskContract extends HTContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "tagdescriptiontask");

    public static final String NULL_COLUMN_HACK = null;

    /**
     * Both getters read the cursor's current row, so the caller must already have moved the cursor
     * onto a row.
     */
    public static String getDescription(Cursor cursor) {
        return readString(cursor, "tagDescription");
    }

    public static String getTaskId(Cursor cursor) {
        return readString(cursor, "taskId");
    }

    private static ContentValues buildValues(String taskId, String description) {
        ContentValues values = new ContentValues();
        values.put("tagDescription", description);
        values.put("taskId", taskId);
        return values;
    }

    public static void insertTagLink(String taskId, String description, Context context) {
        context.getContentResolver().insert(CONTENT_URI, buildValues(taskId, description));
    }

    /**
     * Writes the same row as insertTagLink through the given client; a RemoteException is printed
     * and the method returns normally.
     */
    public static void insertTagLinkWithClient(String taskId, String description, ContentProviderClient client) {
        try {
            client.insert(CONTENT_URI, buildValues(taskId, description));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns how many rows were removed, which is zero when the task had no pending names.
     */
    public static int deleteByTask(String taskId, Context context) {
        return context.getContentResolver().delete(CONTENT_URI, "taskId = ?", new String[]{taskId});
    }

    /**
     * Removes every row pairing this task with this name, so a pair inserted twice loses both
     * copies.
     */
    public static int delete(String taskId, String description, Context context) {
        return context.getContentResolver().delete(CONTENT_URI,
                "taskId = ? AND tagDescription = ?", new String[]{taskId, description});
    }
}

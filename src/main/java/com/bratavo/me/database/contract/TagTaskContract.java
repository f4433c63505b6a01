/*
 * Maintains the table linking tags to tasks and uses the same selection helpers as the event link
 * table. Tags can be linked by description, resolved to an s_id through TagContract, either
 * through the app's ContentResolver or through a ContentProviderClient for callers that hold one;
 * insertLink links by id. insertLink and deleteByTask post TaskEdited with the task id on the bus.
 * The two description-based methods and unlinkTag post nothing, which leaves messaging to callers
 * such as TaskContract.
 */
package com.bratavo.me.database.contract;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.bratavo.me.HTApplication;
import com.bratavo.me.database.sync.gcm.message.task.TaskEdited;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagTaskContract implements BaseColumns {

    public static final String nullValue = null;

    public static final Uri baseUri = Uri.withAppendedPath(HTContract.baseUri, "tagtask");
    public static final Uri taskUri = Uri.withAppendedPath(baseUri, "task");
    public static final Uri trackUri = Uri.withAppendedPath(baseUri, "track");

    /**
     * Returns false without inserting when no tag has exactly this description. Otherwise the
     * first matching row's s_id is linked, and no TaskEdited is posted.
     */
    public static boolean linkTagByDescription(String taskId, String tagDescription, Context context) {
        Cursor tagCursor = context.getContentResolver().query(
                TagContract.tagUri,
                new String[]{"s_id"},
                        "description = ?",
                new String[]{tagDescription},
                null);

        if (!tagCursor.moveToFirst()) {
            tagCursor.close();
            return false;
        }

        String tagId = tagCursor.getString(0);
        tagCursor.close();
        ContentValues values = new ContentValues();
        values.put("tagId", tagId);
        values.put("taskId", taskId);
        context.getContentResolver().insert(baseUri, values);
        return true;

    }

    /**
     * Performs the same lookup and insert as linkTagByDescription, but through the given client.
     * It returns false only when the lookup finds no tag. A RemoteException is printed, and
     * execution then reaches the final return.
     */
    public static boolean linkTagByDescriptionRemote(String taskId, String tagDescription, ContentProviderClient client) {
        try {

            Cursor tagCursor = client.query(
                    TagContract.tagUri,
                    new String[]{"s_id"},
                            "description = ?",
                    new String[]{tagDescription},
                    null);

            if (!tagCursor.moveToFirst()) {
                tagCursor.close();
                return false;
            }

            String tagId = tagCursor.getString(0);
            tagCursor.close();
            ContentValues values = new ContentValues();
            values.put("tagId", tagId);
            values.put("taskId", taskId);
            client.insert(baseUri, values);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Returns the number of rows removed. The arguments are built as tagId then taskId, which
     * matches the placeholder order in buildSelection.
     */
    public static int unlinkTag(String taskId, String tagId, Context context) {
        return context.getContentResolver().delete(
                baseUri,
                buildSelection(nullValue),
                appendArgs(tagId, taskId, null));
    }

    private static String buildSelection(String selection) {
        String identifier = "tagId = ? AND taskId = ?";
        return !TextUtils.isEmpty(selection) ?
                selection + " AND " + identifier :
                identifier;
    }

    /**
     * Caller arguments come first and tagId then taskId are appended. For example, null arguments
     * with tag "t1" and task "k1" give {"t1", "k1"}.
     */
    private static String[] appendArgs(String tagId, String taskId, String[] selectionArgs) {
        String[] append;
        if (selectionArgs == null || selectionArgs.length == 0) {
            append = new String[]{tagId, taskId};
        } else {
            List<String> newArgs = new ArrayList<>(Arrays.asList(selectionArgs));
            newArgs.add(tagId);
            newArgs.add(taskId);
            append = newArgs.toArray(new String[newArgs.size()]);
        }
        return append;
    }

    /**
     * Returns the URI that the provider gives for the new row, and posts TaskEdited after the
     * insert.
     */
    public static Uri insertLink(String taskId, String tagId, Context context) {
        ContentValues values = new ContentValues();
        values.put("tagId", tagId);
        values.put("taskId", taskId);
        Uri uri = context.getContentResolver().insert(baseUri, values);

        HTApplication.getBus().post(new TaskEdited(taskId));
        return uri;
    }

    /**
     * Removes every tag link of the task and posts TaskEdited even when no row was removed.
     */
    public static int deleteByTask(String taskId, Context context) {
        int ret = context.getContentResolver().delete(baseUri
                , "taskId = ?"
                , new String[]{taskId});

        HTApplication.getBus().post(new TaskEdited(taskId));
        return ret;
    }

}

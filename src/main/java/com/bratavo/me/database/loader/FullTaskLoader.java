/*
 * Loads one task in the background and fills in what lies in other tables: the title of its list,
 * its linked and pending tags, and its newest note. These steps run only when the task row exists,
 * and each step closes its own cursors. Each start forces a new load, so nothing is cached.
 */
package com.bratavo.me.database.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.NoteContract;
import com.bratavo.me.database.contract.TagContract;
import com.bratavo.me.database.contract.TagDescriptionTaskContract;
import com.bratavo.me.database.contract.TagTaskContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.model.HTNote;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.model.HTTask;

import java.sql.Date;

/**
 * Loads one task by its id with what the details screen shows besides the row: the list title
 * (as detail), the tags and the note. Gives null when no row has that id.
 */
public class FullTaskLoader extends AsyncTaskLoader
{
    private String taskId;

    /**
     * The loader is raw, so the result is typed Object; it is the HTTask from load, or null.
     */
    @Override
    public Object loadInBackground()
    {
        return load();
    }

    public FullTaskLoader(String taskId, Context context)
    {
        super(context);
        this.taskId = taskId;
    }

    @Override
    protected void onStartLoading()
    {
        forceLoad();
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }

    public HTTask load()
    {
        ContentResolver cr = getContext().getContentResolver();
        Cursor cursor = cr.query(Uri.withAppendedPath(TaskContract.taskUri, taskId), null, null, null, null);
        HTTask task = null;
        if (cursor.moveToFirst())
        {
            task = TaskContract.fromCursor(cursor);
        }
        cursor.close();

        if (task != null)
        {
            loadListName(task, cr);
            loadTags(task, cr);
            loadNote(task, cr);
        }
        return task;
    }

    private void loadListName(HTTask task, ContentResolver cr)
    {
        // The task's label is used as the list id; when no list row matches, the detail is left
        // unchanged.
        Cursor cursor = cr.query(Uri.withAppendedPath(ListContract.listUri, task.getLabel()), null, null, null, null);
        if (cursor.moveToFirst())
        {
            task.setDetail(ListContract.fromCursor(cursor).getTitle());
        }
        cursor.close();
    }

    /**
     * Linked tags come through tagtask (tag s_id), tags not yet known locally through
     * tagdescriptiontask (the bare name).
     */
    private void loadTags(HTTask task, ContentResolver cr)
    {
        Cursor links = cr.query(Uri.withAppendedPath(TagTaskContract.taskUri, taskId), new String[]{"tagId"}, null, null, null);
        while (links.moveToNext())
        {
            // The tag is found by an s_id selection on the tag table rather than by an id path; a
            // link with no tag row is skipped.
            Cursor tagCursor = cr.query(TagContract.tagUri, null, "s_id = ?", new String[]{links.getString(0)}, null);
            if (tagCursor.moveToFirst())
            {
                task.addTag(TagContract.fromCursor(tagCursor));
            }
            tagCursor.close();
        }
        links.close();

        Cursor names = cr.query(TagDescriptionTaskContract.CONTENT_URI, null, "taskId = ?", new String[]{taskId}, null);
        while (names.moveToNext())
        {
            task.addTag(new HTTag(TagDescriptionTaskContract.getDescription(names)));
        }
        names.close();
    }

    private void loadNote(HTTask task, ContentResolver cr)
    {
        // Sorted by _id in descending order, so when a task has several notes, only the most
        // recently inserted one is used.
        Cursor cursor = cr.query(NoteContract.CONTENT_URI, null, NoteContract.c_taskId + " = ?", new String[]{taskId}, "_id DESC");
        if (cursor.moveToFirst())
        {
            // The task id becomes the note's category, mirroring NoteContract.toValues.
            // Date.valueOf parses the yyyy-MM-dd text that NoteContract.formatDate writes and
            // throws IllegalArgumentException on any other text.
            task.setNote(new HTNote(
                    cursor.getString(cursor.getColumnIndexOrThrow("title")),
                    cursor.getString(cursor.getColumnIndexOrThrow("description")),
                    Date.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("date"))),
                    taskId));
        }
        cursor.close();
    }
}

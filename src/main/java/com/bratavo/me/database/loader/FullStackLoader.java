/*
 * Loads one stack by id, with its lists and each list's tasks, in the background. It returns the
 * stack as an HTList, or null when the stack row is missing. loadStack runs queryStack first,
 * because queryLists and loadTasksForLists both use the stack field it sets. The lists are those
 * in the stack not marked TO_DELETE, ordered by position, and each list gets its own task query.
 */
package com.bratavo.me.database.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.StackContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;

import java.util.ArrayList;

public class FullStackLoader extends AsyncTaskLoader
{
    private String stackId;
    private HTList stack;

    @Override
    public Object loadInBackground()
    {
        return loadStack();
    }

    public FullStackLoader(String stackId, Context context)
    {
        super(context);
        this.stackId = stackId;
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

    public HTList loadStack()
    {
        queryStack();
        // Returning here keeps queryLists from calling addSubList on a null stack.
        if (stack == null)
        {
            return null;
        }
        queryLists();
        loadTasksForLists();

        return stack;
    }

    private void queryStack()
    {
        Uri uri = Uri.withAppendedPath(StackContract.stackUri, stackId);
        ContentResolver cr = getContext().getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);
        // Only the first row is used, and an id with no row sets stack to null.
        stack = cursor.moveToFirst() ? StackContract.fromCursor(cursor) : null;
        cursor.close();
    }

    private void queryLists()
    {
        String selection = "stack = ? AND syncAction <> ?";
        // String.valueOf gives the enum's toString, matching the text the other loaders pass for
        // TO_DELETE.
        String[] selectionArgs = {stackId, String.valueOf(HTItem.Action.TO_DELETE)};
        ContentResolver cr = getContext().getContentResolver();
        Cursor cursor = cr.query(ListContract.listUri, null, selection, selectionArgs, "position ASC");

        if (!cursor.moveToFirst())
        {
            cursor.close();
        }
        else
        {
            do
            {
                HTList list = ListContract.fromCursor(cursor);
                stack.addSubList(list);
            } while (cursor.moveToNext());
            cursor.close();
        }
    }

    private void loadTasksForLists()
    {
        // Runs one task query per sub-list, so the number of queries grows with the number of
        // lists.
        for (HTList list : stack.getSubLists())
        {
            loadTasks(list);
        }
    }

    private void loadTasks(HTList list)
    {
        String[] selectionArgs = {list.getIdentifier(), String.valueOf(HTItem.Action.TO_DELETE)};
        ContentResolver cr = getContext().getContentResolver();
        Cursor cursor = cr.query(
                TaskContract.taskUri,
                null,
                "list_id = ? AND sync_action <> ?",
                selectionArgs,
                "position ASC"
        );

        if (!cursor.moveToFirst())
        {
            cursor.close();
        }
        else
        {
            ArrayList<HTTask> subtasks = new ArrayList<HTTask>();

            do
            {
                HTTask task = TaskContract.fromCursor(cursor);

                // Only parent links are split out here, so a task that has a repeat parent but no
                // parent is added as a top-level task.
                if (task.hasParent())
                {
                    subtasks.add(task);
                }
                else
                {
                    list.addTask(task);
                }
            } while (cursor.moveToNext());
            cursor.close();

            // Subtasks are attached after every row is read, matching parentId only against
            // top-level tasks of this same list. A subtask with no match is dropped, and the first
            // match wins.
            for (HTTask t1 : subtasks)
            {
                for (HTTask t2 : list.getTasks())
                {
                    if (t1.getParentId().equals(t2.getId()))
                    {
                        t2.addSubtask(t1);
                        break;
                    }
                }
            }
        }
    }
}

/*
 * Loads one list by id together with its tasks in the background, and returns null when no list
 * row exists. loadList clears the list field and queryList fills it from the first matching row.
 * Only then does loadTasks fetch the list's tasks that are not TO_DELETE, in position order, and
 * attach them.
 */
package com.bratavo.me.database.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;

import java.util.ArrayList;

public class FullListLoader extends AsyncTaskLoader
{
    private String listId;
    private HTList list;

    @Override
    public Object loadInBackground()
    {
        return loadList();
    }

    public FullListLoader(String listId, Context context)
    {
        super(context);
        this.listId = listId;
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

    public HTList loadList()
    {
        list = null;
        queryList();
        if (list != null)
        {
            loadTasks();
        }

        return list;
    }

    private void queryList()
    {
        Uri uri = Uri.withAppendedPath(ListContract.listUri, listId);
        ContentResolver cr = getContext().getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);

        if (!cursor.moveToFirst())
        {
            cursor.close();
        }
        else
        {
            list = ListContract.fromCursor(cursor);
            cursor.close();
        }
    }

    private void loadTasks()
    {
        // String.valueOf yields the enum's toString, the same text the other loaders compare
        // against.
        String[] selectionArgs = {listId, String.valueOf(HTItem.Action.TO_DELETE)};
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
            ArrayList<HTTask> repeatingTasks = new ArrayList<HTTask>();

            do
            {
                HTTask task = TaskContract.fromCursor(cursor);

                // Each row goes to exactly one bucket: a task with a parent becomes a subtask,
                // otherwise a task with a repeat parent becomes a repeating task, otherwise it is
                // a top-level task. The parent check wins when both are set.
                if (task.hasParent())
                {
                    subtasks.add(task);
                }
                else if (task.hasRepeatParent())
                {
                    repeatingTasks.add(task);
                }
                else
                {
                    list.addTask(task);
                }
            } while (cursor.moveToNext());
            cursor.close();

            // Subtasks are linked only after all rows are read, so a parent placed after its child
            // still matches. Only top-level tasks are searched, and a subtask whose parentId
            // matches none of them is left out.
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

            // Repeating tasks are linked the same way, matching repeatParentId against top-level
            // task ids only. The first match wins.
            for (HTTask t1 : repeatingTasks)
            {
                for (HTTask t2 : list.getTasks())
                {
                    if (t1.getRepeatParentId().equals(t2.getId()))
                    {
                        t2.addRepeatingTask(t1);
                        break;
                    }
                }
            }
        }
    }
}

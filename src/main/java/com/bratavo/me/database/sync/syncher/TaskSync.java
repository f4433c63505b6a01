/*
 * Pushes locally pending task changes to the server in one blocking pass and regenerates the
 * stored repetitions of repeating tasks. sync queries the rows for each pending action and hands
 * each to a push method. Creates and updates send the full task loaded by FullTaskLoader. After a
 * call returns, the local row takes the server id, is marked synced, or is deleted.
 * syncRepeatingTask is public and also runs after a repeating task is created or a
 * TO_UPDATE_REPEATING change is pushed.
 */
package com.bratavo.me.database.sync.syncher;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;

import com.bratavo.me.api.task.RepetitiveTask;
import com.bratavo.me.api.task.Task;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.loader.FullTaskLoader;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Synchronisation von Tasks
 */
public class TaskSync {

    /**
     * Pending local changes are pushed in the order create, update, delete, as in ListSync.
     */
    public static void sync(ContentProviderClient provider, Context ctx) {
        for (HTTask task : getTasks(provider, HTItem.Action.TO_CREATE)) {
            pushCreatedTask(task, ctx);
        }
        for (HTTask task : getTasks(provider, HTItem.Action.TO_UPDATE)) {
            pushUpdatedTask(task, ctx, false);
        }
        // TO_UPDATE_REPEATING rows take the same update path as TO_UPDATE rows, but their
        // repetitions are then replaced.
        for (HTTask task : getTasks(provider, HTItem.Action.TO_UPDATE_REPEATING)) {
            pushUpdatedTask(task, ctx, true);
        }
        for (HTTask task : getTasks(provider, HTItem.Action.TO_DELETE)) {
            pushDeletedTask(task, ctx);
        }
    }

    /**
     * Gebe alle mit der Aktion markierten Tasks zurück
     */
    private static ArrayList<HTTask> getTasks(ContentProviderClient provider, HTItem.Action action) {
        ArrayList<HTTask> tasks = new ArrayList<>();
        try {
            // Rows are matched by the action's toString() in the sync_action column. A
            // RemoteException is printed and yields an empty list, so that pass does nothing.
            Cursor cursor = provider.query(TaskContract.taskUri, null, "sync_action = ?",
                    new String[]{action.toString()}, null);
            if (cursor.moveToFirst()) {
                do {
                    tasks.add(TaskContract.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * The row takes the server id. A repeating task then gets the repetitions the server made.
     * On IllegalStateException the task keeps TO_CREATE for the next sync.
     */
    private static void pushCreatedTask(HTTask task, Context ctx) {
        try {
            String serverId = Task.getInstance().postSync(new FullTaskLoader(task.getId(), ctx).load());
            TaskContract.updateTaskId(task, serverId, ctx);
            if (task.getRepeating() != HTRepeating.NEVER) {
                // The in-memory task takes the server id only here, because syncRepeatingTask
                // works from this task and must see the id the server knows. A one-off task's
                // object is not read again after this.
                task.setId(serverId);
                syncRepeatingTask(task, ctx);
            }
        } catch (IllegalStateException e) {
        }
    }

    private static void pushUpdatedTask(HTTask task, Context ctx, boolean repeating) {
        try {
            // updateSync's result is not checked; only an IllegalStateException stops the task
            // from being marked synced and its repetitions from being refreshed.
            Task.getInstance().updateSync(new FullTaskLoader(task.getId(), ctx).load());
            TaskContract.markTaskSync(task, ctx);
            if (repeating) {
                syncRepeatingTask(task, ctx);
            }
        } catch (IllegalStateException e) {
        }
    }

    private static void pushDeletedTask(HTTask task, Context ctx) {
        try {
            Task.getInstance().deleteSync(task);
            // The row is removed by id only after deleteSync returns. An IllegalStateException
            // keeps it marked TO_DELETE for the next sync.
            TaskContract.deleteTaskById(task.getId(), ctx);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * The stored repetitions of a repeating task are replaced by the ones the server generates
     * for it. Blocks on network I/O.
     */
    public static void syncRepeatingTask(HTTask task, Context ctx) {
        // The server's repetitions are fetched before anything is deleted, so a fetch that throws
        // leaves the stored repetitions untouched.
        List<HTTask> repetitions = RepetitiveTask.getInstance().getAll(task);
        // Every row under this task's repetitive URI is deleted with no selection, then the
        // fetched list is inserted. An empty list leaves the task with no stored repetitions.
        ctx.getContentResolver().delete(TaskContract.getRepetitiveUri(task), null, null);
        TaskContract.createTasks(repetitions, ctx);
    }
}

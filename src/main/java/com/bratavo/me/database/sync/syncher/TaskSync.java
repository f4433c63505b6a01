package com.bratavo.me.database.sync.syncher;

import android.content.Context;

import com.bratavo.me.api.task.RepetitiveTask;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.model.HTTask;

import java.util.List;

/**
 * Synchronisation von Tasks
 */
public class TaskSync {

    /**
     * The stored repetitions of a repeating task are replaced by the ones the server generates
     * for it. Blocks on network I/O.
     */
    public static void syncRepeatingTask(HTTask task, Context ctx) {
        List<HTTask> repetitions = RepetitiveTask.getInstance().getAll(task);
        ctx.getContentResolver().delete(TaskContract.getRepetitiveUri(task), null, null);
        TaskContract.createTasks(repetitions, ctx);
    }
}

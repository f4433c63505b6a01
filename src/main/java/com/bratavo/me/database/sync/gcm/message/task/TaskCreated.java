/*
 * Wraps a task for the local task store: apply inserts it, and syncIfRepeating passes it on to
 * TaskSync as well when it repeats.
 */
package com.bratavo.me.database.sync.gcm.message.task;

import android.content.Context;

import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.sync.syncher.TaskSync;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTask;

import org.json.JSONObject;

/**
 * Message für das Anlegen eines Tasks
 */
public class TaskCreated extends TaskSyncMessage {
    public TaskCreated(JSONObject jsonTask) {
        super(jsonTask);
    }

    public TaskCreated(HTTask task) {
        super(task);
    }
    public void apply(Context ctx){
        TaskContract.insertTask(task, ctx);
    }
    public void syncIfRepeating(Context ctx){
        // Tasks whose repetition is NEVER are skipped; any other repetition value triggers the
        // repeating-task sync.
        if (task.getRepeating() != HTRepeating.NEVER){
            TaskSync.syncRepeatingTask(task, ctx);
        }
    }
}

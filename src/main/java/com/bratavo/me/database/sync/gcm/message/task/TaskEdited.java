/*
 * Carries a changed task and, in apply, overwrites the matching local entry with it.
 */
package com.bratavo.me.database.sync.gcm.message.task;

import android.content.Context;

import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.model.HTTask;

import org.json.JSONObject;

/**
 * Message für das Anpassen eines Tasks
 */
public class TaskEdited extends TaskSyncMessage {
    public TaskEdited(JSONObject jsonTask) {
        super(jsonTask);
    }

    public TaskEdited(HTTask task) {
        super(task);
    }

    /**
     * The base class builds a task with only this id and the SYNC action, and apply passes that
     * sparse task to updateTask.
     */
    public TaskEdited(String id) {
        super(id);
    }

    public void apply(Context ctx){
        TaskContract.updateTask(task, ctx);
    }
}

/*
 * Carries the id of a task and, in apply, deletes the task with that id from the local store.
 */
package com.bratavo.me.database.sync.gcm.message.task;

import android.content.Context;

import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.model.HTTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message für das Löschen eines Tasks
 */
public class TaskDeleted extends TaskSyncMessage {
    /**
     * Kept apart from the base task so that apply needs only the id, whichever constructor was
     * used.
     */
    private String taskId;
    public TaskDeleted(String taskId) {
        super(taskId);
        this.taskId = taskId;
    }
    public TaskDeleted(JSONObject jsonTask) {
        super(jsonTask);
        try {
            // If the JSON has no string under _id, the stack trace is printed and taskId stays
            // null, which apply then passes to deleteTaskById.
            taskId = jsonTask.getString("_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public TaskDeleted(HTTask task) {
        super(task);
        this.taskId = task.getId();
    }

    public void apply(Context ctx){
        TaskContract.deleteTaskById(taskId, ctx);
    }
}

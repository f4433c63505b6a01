/*
 * Base for task sync messages: each constructor sets the shared protected task, which subclasses
 * read in apply and callers read through getTask.
 */
package com.bratavo.me.database.sync.gcm.message.task;

import com.bratavo.me.api.task.Task;
import com.bratavo.me.database.sync.gcm.message.SyncMessage;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base-message für GCMSync
 */
public abstract class TaskSyncMessage extends SyncMessage  {
    /**
     * Task
     */
    protected HTTask task;

    public TaskSyncMessage(JSONObject jsonTask) {
        try {
            // A JSONException is swallowed here, so a malformed payload leaves task null.
            this.task = Task.parseTask(jsonTask);
        } catch (JSONException e) {
        }
    }
    public TaskSyncMessage(String changedTaskID) {
        // Only the id and the SYNC action are set; every other field is null, zero or false.
        this.task = new HTTask(changedTaskID, null,0, false,null,null,null,null,null,null, false, null, null, null, false, null, false, null, 0, false, null, HTItem.Action.SYNC);
    }

    public TaskSyncMessage(HTTask task) {
        this.task = task;
    }

    public HTTask getTask() {
        return task;
    }
}

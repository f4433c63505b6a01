/*
 * Maps HTTask objects to rows of the task table and back, and performs task writes through the
 * ContentResolver or a ContentProviderClient. Most writers first set the task's sync action
 * (TO_CREATE, TO_UPDATE, TO_UPDATE_REPEATING, TO_DELETE or SYNC) and then write it through
 * toValues, so the row records what is still pending. Inserts and updates also relink tags: a tag
 * name with no matching tag row is stored by description instead. Each ends by posting a
 * TaskCreated, TaskEdited or TaskDeleted message on the application bus. Marking a task deleted
 * only updates its row; deleteTaskById removes it.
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

import com.crashlytics.android.Crashlytics;
import com.bratavo.me.HTApplication;
import com.bratavo.me.database.sync.gcm.message.task.TaskCreated;
import com.bratavo.me.database.sync.gcm.message.task.TaskDeleted;
import com.bratavo.me.database.sync.gcm.message.task.TaskEdited;
import com.bratavo.me.database.sync.gcm.message.task.TaskSyncMessage;
import com.bratavo.me.model.HTEnergy;
import com.bratavo.me.model.HTItem.Action;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.model.HTTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskContract extends HTContract implements BaseColumns {

    /**
     * The row of a single task is addressed by appending the task's s_id to this URI.
     */
    public static final Uri taskUri = Uri.withAppendedPath(baseUri, "task");

    public static final String nullValue = null;

    /**
     * This bus message is posted by updateTaskId. It carries the task as passed in, together with
     * the id that replaced the task's old one.
     */
    public static class TaskIdUpdated extends TaskSyncMessage {
        private String taskId;

        public TaskIdUpdated(HTTask task, String taskId) {
            super(task);
            this.taskId = taskId;
        }

        public String getTaskId() {
            return taskId;
        }
    }

    /**
     * Builds taskUri/<id>/repetitive. For example, id "abc" gives .../task/abc/repetitive.
     */
    public static Uri getRepetitiveUri(HTTask task) {
        Uri taskIdUri = Uri.withAppendedPath(taskUri, task.getId());
        return Uri.withAppendedPath(taskIdUri, "repetitive");
    }

    /**
     * Several column names differ from the model. starred holds isFlagged, overdue holds
     * countMissedRepeats, list_id holds the label, and father_task holds the parent id. fromCursor
     * must read the same pairs back.
     */
    public static ContentValues toValues(HTTask task) {
        ContentValues values = new ContentValues();
        // A fresh formatter is made for each call, because SimpleDateFormat keeps mutable state
        // and cannot be shared across threads.
        SimpleDateFormat taskDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // s_id is left out of the values when the task has no id or an empty id.
        if (!TextUtils.isEmpty(task.getId())) values.put("s_id", task.getId());
        values.put("title", task.getTitle());
        values.put("position", task.getPosition());
        values.put("dued", task.hasDueDate());
        // A missing date is stored as "0000-00-00". fromCursor parses due_date only when dued is
        // true, repeating_date only when repeating is not NEVER, completed_date only when
        // completed is set, and scheduled_date only when scheduled is set.
        values.put("due_date",
                task.getDueDate() == null ?
                        "0000-00-00" :
                        taskDateFormat.format(task.getDueDate()));
        // Energy, time and repeating are stored as numbers. fromCursor turns them back with
        // HTEnergy.fromValue, HTTime.fromMinutes and HTRepeating.fromValue.
        values.put("energy", task.getEnergy().getValue());
        values.put("time", task.getTime().getMinutes());
        values.put("repeating", task.getRepeating().getValue());
        values.put("repeating_date",
                task.getStartDate() == null ?
                        "0000-00-00" :
                        taskDateFormat.format(task.getStartDate()));
        values.put("starred", task.isFlagged());
        values.put("description", task.getDescription());
        values.put("father_task", task.getParentId());
        values.put("completed", task.isDone());
        values.put("completed_date",
                task.getDoneDate() == null ?
                        "0000-00-00" :
                        taskDateFormat.format(task.getDoneDate()));
        values.put("scheduled", task.isScheduled());
        values.put("scheduled_date",
                task.getReminderDate() == null ?
                        "0000-00-00" :
                        taskDateFormat.format(task.getReminderDate()));
        values.put("overdue", task.countMissedRepeats());
        values.put("is_open", task.isExpanded());
        values.put("list_id", task.getLabel());
        values.put("father_repeating_task", task.getRepeatParentId());
        // The sync action is stored as its numeric value, and fromCursor restores it with
        // Action.fromValue.
        values.put("sync_action", task.getAction().getValue());

        return values;
    }

    /**
     * Uses the same yyyy-MM-dd layout as the date columns written by toValues, with a new
     * formatter on each call.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Reads each column by name through the helpers inherited from HTContract. Any exception while
     * reading is logged to Crashlytics and null is returned, so callers must handle a null task.
     */
    public static HTTask fromCursor(Cursor cursor) {
        try {
            String id = readString(cursor, "s_id");
            String title = readString(cursor, "title");
            int position = readInt(cursor, "position");
            boolean dued = readBoolean(cursor, "dued");
            // due_date is parsed only when the dued flag is set.
            java.sql.Date dueDate = dued ? readDate(cursor, "due_date") : null;
            HTEnergy energy = HTEnergy.fromValue(readInt(cursor, "energy"));
            HTTime time = HTTime.fromMinutes(readInt(cursor, "time"));
            HTRepeating repeating = HTRepeating.fromValue(readInt(cursor, "repeating"));
            // The start date is kept only for repeating tasks; for NEVER it is null whatever the
            // column holds.
            java.sql.Date startDate = repeating == HTRepeating.NEVER ? null :
                    readDate(cursor, "repeating_date");
            boolean starred = readBoolean(cursor, "starred");
            String description = readString(cursor, "description");
            String parentTask = readString(cursor, "father_task");
            boolean done = readBoolean(cursor, "completed");
            java.sql.Date doneDate = done ?
                    readDate(cursor, "completed_date") : null;
            boolean scheduled = readBoolean(cursor, "scheduled");
            java.sql.Date reminderDate = scheduled ?
                    readDate(cursor, "scheduled_date") : null;
            int overdue = readInt(cursor, "overdue");
            boolean isOpen = readBoolean(cursor, "is_open");
            String label = readString(cursor, "list_id");
            String fatherRepeatingTask = readString(cursor, "father_repeating_task");
            Action action = Action.fromValue(readInt(cursor, "sync_action"));

            return new HTTask(id, title, position, dued, dueDate, energy, time,
                    repeating, startDate, null , starred, description,
                    parentTask, done, doneDate, scheduled, reminderDate, label, null,
                    overdue, isOpen, fatherRepeatingTask, action);

        } catch (Exception ex) {
            Crashlytics.logException(ex);
            return null;
        }

    }

    /**
     * Sets the action to TO_CREATE before insertTask, so the stored row carries that action.
     */
    public static void createTask(HTTask task, Context context) {
        task.setAction(Action.TO_CREATE);
        insertTask(task, context);
    }

    /**
     * Uses one bulkInsert for all rows, then writes the note if any, links tags and posts
     * TaskCreated for each task. Each task's action is left as it is.
     */
    public static void createTasks(List<HTTask> tasks, Context context) {
        List<ContentValues> inserts = new ArrayList<>();
        for (HTTask task : tasks) {
            inserts.add(toValues(task));
        }
        // All rows are inserted in one call before any note or tag link is written, so each link
        // refers to a row that already exists.
        context.getContentResolver().bulkInsert(taskUri, inserts.toArray(new ContentValues[inserts.size()]));
        for (HTTask task : tasks) {
            if (task.getNote() != null) NoteContract.insertNote(task.getNote(), context);
            for (HTTag tag : task.getTags()) {
                linkTagToTask(tag, task, context);
            }
            HTApplication.getBus().post(new TaskCreated(task));
        }
    }

    /**
     * Writes the row with the task's current action unchanged, then the note when there is one,
     * then one link per tag, and finally posts TaskCreated. upsertTask calls it directly, without
     * setting an action.
     */
    public static void insertTask(HTTask task, Context context) {
        ContentValues values = toValues(task);
        context.getContentResolver().insert(taskUri, values);
        if (task.getNote() != null) NoteContract.insertNote(task.getNote(), context);
        for (HTTag tag : task.getTags()) {
            linkTagToTask(tag, task, context);
        }
        HTApplication.getBus().post(new TaskCreated(task));
    }

    /**
     * Follows the same steps as insertTask, but through the client. A RemoteException from any
     * step is swallowed, and the steps after it, including the TaskCreated message, are skipped.
     */
    public static void insertTaskRemote(HTTask task, ContentProviderClient client) {
        ContentValues values = toValues(task);
        try {
            client.insert(taskUri, values);
            if (task.getNote() != null) NoteContract.insertNoteWithClient(task.getNote(), client);
            for (HTTag tag : task.getTags()) {
                linkTagToTaskRemote(tag, task, client);
            }
            HTApplication.getBus().post(new TaskCreated(task));
        } catch (RemoteException ignore) {}
    }

    /**
     * Tries to link the tag by its name. When no tag row has that description, the name is stored
     * against the task in TagDescriptionTaskContract instead.
     */
    private static void linkTagToTask(HTTag tag, HTTask task, Context context) {
        String tagDescription = tag.getName();
        if (!TagTaskContract.linkTagByDescription(task.getId(), tagDescription, context)) {
            TagDescriptionTaskContract.insertTagLink(task.getId(), tagDescription, context);
        }
    }

    private static void linkTagToTaskRemote(HTTag tag, HTTask task, ContentProviderClient client) {
        String tagDescription = tag.getName();
        if (!TagTaskContract.linkTagByDescriptionRemote(task.getId(), tagDescription, client)) {
            TagDescriptionTaskContract.insertTagLinkWithClient(task.getId(), tagDescription, client);
        }
    }

    /**
     * A null task is ignored. The action TO_UPDATE is set on the task before updateTaskRecord
     * writes it into the row.
     */
    public static void updateTask(HTTask task, Context context) {
        if (task != null) {
            task.setAction(Action.TO_UPDATE);
            updateTaskRecord(task, context);
        }
    }

    /**
     * Works like updateTask, but marks the row TO_UPDATE_REPEATING.
     */
    public static void updateRepeatingTask(HTTask task, Context context) {
        if (task != null) {
            task.setAction(Action.TO_UPDATE_REPEATING);
            updateTaskRecord(task, context);
        }
    }

    /**
     * Overwrites the row at taskUri/<id> with all values from toValues, whatever the action is.
     * Unlike insertTask, it does not write the note.
     */
    public static void updateTaskRecord(HTTask task, Context context) {
        ContentValues values = toValues(task);
        Uri uri = Uri.withAppendedPath(TaskContract.taskUri, task.getId());
        context.getContentResolver().update(uri, values, null, null);

        // Old links and tag names still waiting for a tag are cleared before relinking, so tags
        // removed from the task disappear and kept tags are not linked twice.
        TagTaskContract.deleteByTask(task.getId(), context);
        TagDescriptionTaskContract.deleteByTask(task.getId(), context);
        for (HTTag tag : task.getTags()) {
            linkTagToTask(tag, task, context);
        }

        // The closing message depends on the action: TO_DELETE posts TaskDeleted, and any other
        // action posts TaskEdited. Before that, listeners have already received the TaskEdited
        // that TagTaskContract.deleteByTask posts.
        if (task.getAction() == Action.TO_DELETE) {
            HTApplication.getBus().post(new TaskDeleted(task));
        } else {
            HTApplication.getBus().post(new TaskEdited(task));
        }
    }

    /**
     * The row stays and holds TO_DELETE, and updateTaskRecord posts TaskDeleted for it.
     */
    public static void markTaskDeleted(HTTask task, Context context) {
        task.setAction(Action.TO_DELETE);
        updateTaskRecord(task, context);
    }

    public static void deleteTask(HTTask task, Context context) {
        deleteTaskById(task.getId(), context);
    }

    /**
     * Removes the row and its tag links, then posts TaskDeleted with only the id. The TaskEdited
     * from TagTaskContract.deleteByTask is posted before it.
     */
    public static void deleteTaskById(String taskId, Context context) {
        Uri uri = Uri.withAppendedPath(TaskContract.taskUri, taskId);
        context.getContentResolver().delete(uri, null, null);
        TagTaskContract.deleteByTask(taskId, context);

        HTApplication.getBus().post(new TaskDeleted(taskId));
    }

    /**
     * Finds the row by the task's current id, so this must run while the task object still holds
     * the old id. It also sets the row's action to SYNC.
     */
    public static void updateTaskId(HTTask task, String newId, Context context) {
        ContentValues values = new ContentValues();
        values.put("s_id", newId);
        values.put("sync_action", Action.SYNC.getValue());
        Uri uri = Uri.withAppendedPath(TaskContract.taskUri, task.getId());
        context.getContentResolver().update(uri, values, null, null);

        HTApplication.getBus().post(new TaskIdUpdated(task, newId));
    }

    /**
     * Updates only the sync_action column and leaves the rest of the stored row as it is. No
     * message is posted.
     */
    public static void markTaskSync(HTTask task, Context context) {
        task.setAction(Action.SYNC);
        ContentValues values = new ContentValues();
        values.put("sync_action", Action.SYNC.getValue());
        Uri uri = Uri.withAppendedPath(TaskContract.taskUri, task.getId());
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Looks for a row at taskUri/<id>. A null or empty cursor leads to insertTask, and otherwise
     * updateTaskRecord runs. Neither path sets an action, so the row keeps the action the task
     * already holds.
     */
    public static void upsertTask(HTTask task, Context context) {
        Uri uri = Uri.withAppendedPath(TaskContract.taskUri, task.getId());
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        boolean stored = cursor != null && cursor.moveToFirst();
        if (cursor != null) cursor.close();
        if (stored) {
            updateTaskRecord(task, context);
        } else {
            insertTask(task, context);
        }
    }

}

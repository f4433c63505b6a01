/*
 * Receives push messages and routes each one by its content: messages with origin "helpshift" go
 * to that library, messages carrying "mp_message" become a local notification, and all others are
 * parsed as sync messages. A sync message's "type" string becomes a MessageType and its "message"
 * string a JSON object. The matching handle method wraps that object in a class from the message
 * package and applies it to local storage with the application context. An exception thrown
 * anywhere along this path ends in onMessageReceived's catch, so the bad message is printed and
 * dropped.
 */
package com.bratavo.me.database.sync.gcm;

import android.app.NotificationManager;
import android.app.Service;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.helpshift.Core;
import com.bratavo.me.R;
import com.bratavo.me.database.sync.gcm.message.SyncMessage;
import com.bratavo.me.database.sync.gcm.message.calendar.CalendarCreated;
import com.bratavo.me.database.sync.gcm.message.calendar.CalendarDeleted;
import com.bratavo.me.database.sync.gcm.message.calendar.CalendarEdited;
import com.bratavo.me.database.sync.gcm.message.event.EventCreated;
import com.bratavo.me.database.sync.gcm.message.event.EventDeleted;
import com.bratavo.me.database.sync.gcm.message.event.EventEdited;
import com.bratavo.me.database.sync.gcm.message.list.ListCreated;
import com.bratavo.me.database.sync.gcm.message.list.ListDeleted;
import com.bratavo.me.database.sync.gcm.message.list.ListEdited;
import com.bratavo.me.database.sync.gcm.message.tag.TagCreated;
import com.bratavo.me.database.sync.gcm.message.tag.TagDeleted;
import com.bratavo.me.database.sync.gcm.message.tag.TagEdited;
import com.bratavo.me.database.sync.gcm.message.task.TaskCreated;
import com.bratavo.me.database.sync.gcm.message.task.TaskDeleted;
import com.bratavo.me.database.sync.gcm.message.task.TaskEdited;
import com.bratavo.me.database.sync.gcm.message.track.TrackCreated;
import com.bratavo.me.database.sync.gcm.message.track.TrackDeleted;
import com.bratavo.me.database.sync.gcm.message.track.TrackEdited;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            // A missing origin is null, which the null check lets fall through to the other
            // branches.
            String origin = data.getString("origin");

            if (origin != null && origin.equals("helpshift"))
                Core.handlePush(this, data);

            else if (data.containsKey("mp_message"))
                showNotification(data);

            else
                handleSyncMessage(data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a notification only when "show" parses to a number above zero; it defaults to "1", so
     * a message without that key is shown.
     */
    private void showNotification(Bundle data) {
        String message = data.getString("mp_message");
        // A non-numeric "show" or "id" makes parseInt throw; onMessageReceived catches the
        // exception, so nothing is shown.
        boolean show = Integer.parseInt( data.getString("show", "1") ) > 0 ? true:false;

        if(show) {
            // The id defaults to 0, and NotificationManager replaces a shown notification that has
            // the same id, so messages without an id replace one another.
            int id = Integer.parseInt( data.getString("id", "0") );
            NotificationCompat.Builder  mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_stat_androidnotification )
                            .setContentTitle("Bratavo")
                            .setContentText(message);


            NotificationManager mNotifyMgr =
                    (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

            mNotifyMgr.notify(id, mBuilder.build());

        }
    }

    /**
     * A missing or non-numeric "type" throws NumberFormatException, which reaches
     * onMessageReceived's catch. When fromCode returns null, the body is never parsed.
     */
    private void handleSyncMessage(Bundle data) throws JSONException {
        int messageType = Integer.parseInt( data.getString("type") );
        SyncMessage.MessageType type = SyncMessage.MessageType.fromCode(messageType);

        if (type != null) {
            String content = data.getString("message");
            // Invalid JSON throws JSONException, which this method declares and onMessageReceived
            // catches.
            JSONObject message = new JSONObject(content);

            // A type with no case here is dropped without any effect.
            switch (type) {
                case LIST_CREATED:
                    handleListCreated(message);
                    break;
                case LIST_EDITED:
                    handleListEdited(message);
                    break;
                case LIST_DELETED:
                    handleListDeleted(message);
                    break;
                case TASK_CREATED:
                    handleTaskCreated(message);
                    break;
                case TASK_EDITED:
                    handleTaskEdited(message);
                    break;
                case TASK_DELETED:
                    handleTaskDeleted(message);
                    break;
                case CALENDAR_CREATED:
                    handleCalendarCreated(message);
                    break;
                case CALENDAR_EDITED:
                    handleCalendarEdited(message);
                    break;
                case CALENDAR_DELETED:
                    handleCalendarDeleted(message);
                    break;
                case EVENT_CREATED:
                    handleEventCreated(message);
                    break;
                case EVENT_EDITED:
                    handleEventEdited(message);
                    break;
                case EVENT_DELETED:
                    handleEventDeleted(message);
                    break;
                case TAG_CREATED:
                    handleTagCreated(message);
                    break;
                case TAG_EDITED:
                    handleTagEdited(message);
                    break;
                case TAG_DELETED:
                    handleTagDeleted(message);
                    break;
                case TRACK_CREATED:
                    handleTrackCreated(message);
                    break;
                case TRACK_EDITED:
                    handleTrackEdited(message);
                    break;
                case TRACK_DELETED:
                    handleTrackDeleted(message);
                    break;
            }
        }
    }

    //region HANDLE SYNC

    private void handleListCreated(JSONObject message) {
        // List, calendar and tag messages call store, update and delete for created, edited and
        // deleted; task and track messages call apply in all three cases.
        ListCreated listCreated = new ListCreated(message);
        listCreated.store(getApplicationContext());
    }

    private void handleListEdited(JSONObject message) {
        ListEdited listEdited = new ListEdited(message);
        listEdited.update(getApplicationContext());
    }

    private void handleListDeleted(JSONObject message) {
        ListDeleted listDeleted = new ListDeleted(message);
        listDeleted.delete(getApplicationContext());
    }

    private void handleTaskCreated(JSONObject message) {
        TaskCreated taskCreated = new TaskCreated(message);
        taskCreated.apply(getApplicationContext());
        // Called after apply for every created task; any check of whether the task repeats happens
        // inside TaskCreated.
        taskCreated.syncIfRepeating(getApplicationContext());

    }

    private void handleTaskEdited(JSONObject message) {
        TaskEdited taskEdited = new TaskEdited(message);
        taskEdited.apply(getApplicationContext());
    }

    /**
     * Task deletion has no alarm step, unlike event deletion; TaskDeleted.apply is the only call.
     */
    private void handleTaskDeleted(JSONObject message) {
        TaskDeleted taskDeleted = new TaskDeleted(message);
        taskDeleted.apply(getApplicationContext());
    }

    private void handleCalendarCreated(JSONObject message) {
        CalendarCreated calendarCreated = new CalendarCreated(message);
        calendarCreated.store(getApplicationContext());
    }

    private void handleCalendarEdited(JSONObject message) {
        CalendarEdited calendarEdited = new CalendarEdited(message);
        calendarEdited.update(getApplicationContext());
    }

    private void handleCalendarDeleted(JSONObject message) {
        CalendarDeleted calendarDeleted = new CalendarDeleted(message);
        calendarDeleted.delete(getApplicationContext());
    }

    private void handleEventCreated(JSONObject message) {
        // Event creation runs three steps in this order: store the event, call syncRepeating, then
        // schedule its alarm.
        EventCreated eventCreated = new EventCreated(message);
        eventCreated.store(getApplicationContext());
        eventCreated.syncRepeating(getApplicationContext());
        eventCreated.scheduleAlarm(getApplicationContext());
    }

    private void handleEventEdited(JSONObject message) {
        EventEdited eventEdited = new EventEdited(message);
        // The alarm is refreshed before the stored event is updated.
        eventEdited.refreshAlarm(getApplicationContext());
        eventEdited.update(getApplicationContext());
    }

    private void handleEventDeleted(JSONObject message) {
        EventDeleted eventDeleted = new EventDeleted(message);
        // The alarm is cancelled before the stored event is deleted, the reverse of creation,
        // where the alarm step comes last.
        eventDeleted.cancelAlarm(getApplicationContext());
        eventDeleted.delete(getApplicationContext());
    }

    private void handleTagCreated(JSONObject message) {
        TagCreated tagCreated = new TagCreated(message);
        tagCreated.store(getApplicationContext());
    }

    private void handleTagEdited(JSONObject message) {
        TagEdited tagEdited = new TagEdited(message);
        tagEdited.update(getApplicationContext());
    }

    private void handleTagDeleted(JSONObject message) {
        TagDeleted tagDeleted = new TagDeleted(message);
        tagDeleted.delete(getApplicationContext());
    }

    /**
     * Each track message builds its message object and calls apply once with the application
     * context.
     */
    private void handleTrackCreated(JSONObject message) {
        TrackCreated trackCreated = new TrackCreated(message);
        trackCreated.apply(getApplicationContext());
    }

    private void handleTrackEdited(JSONObject message) {
        TrackEdited trackEdited = new TrackEdited(message);
        trackEdited.apply(getApplicationContext());
    }

    private void handleTrackDeleted(JSONObject message) {
        TrackDeleted trackDeleted = new TrackDeleted(message);
        trackDeleted.apply(getApplicationContext());
    }



    //endregion
}

/*
 * Applies an edited event locally. update hands it to EventContract.upsert, and refreshAlarm
 * schedules its reminder for the edited time. The event comes from pushed JSON, from an HTEvent,
 * or from just an id.
 */
package com.bratavo.me.database.sync.gcm.message.event;

import android.content.Context;

import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.notifications.ScheduledNotification;

import org.json.JSONObject;

/**
 * Message für das Anpassen eines Events
 */
public class EventEdited extends EventSyncMessage {

    public EventEdited(HTEvent event) {
        super(event);
    }

    /**
     * With only an id, the event is the placeholder stub of EventSyncMessage, so update and
     * refreshAlarm act on its placeholder values.
     */
    public EventEdited(String eventId) {
        super(eventId);
    }

    public EventEdited(JSONObject jsonEvent) {
        super(jsonEvent);
    }

    /**
     * Sets the reminder at the edited time. A reminder set before finds the event by its id when
     * it rings, so it shows the edited event.
     */
    public void refreshAlarm(Context ctx) {
        ScheduledNotification.activateAlarm(ctx, event);
    }

    public void update(Context ctx) {
        EventContract.upsert(event, ctx);
    }
}

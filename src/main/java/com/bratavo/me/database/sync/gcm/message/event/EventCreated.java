/*
 * Applies a created event locally in separate calls, so the caller picks the order. store inserts
 * the event and then posts this message, syncRepeating adds the server's occurrences, and
 * scheduleAlarm sets the reminder. All three act on the same event field.
 */
package com.bratavo.me.database.sync.gcm.message.event;

import android.content.Context;

import com.bratavo.me.HTApplication;
import com.bratavo.me.api.event.RepetitiveEvent;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.notifications.ScheduledNotification;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Message für das Erstellen eines Events
 */
public class EventCreated extends EventSyncMessage {

    public EventCreated(HTEvent event) {
        super(event);
    }

    public EventCreated(JSONObject jsonEvent) {
        super(jsonEvent);
    }

    public void store(Context ctx) {
        // insertEvents takes a list, so the single event is wrapped in an immutable one-element
        // list.
        EventContract.insertEvents(Collections.singletonList(event), ctx);
        HTApplication.getBus().post(this);
    }

    /**
     * A repeating event gets the occurrences the server made for it. Blocks on network I/O.
     */
    public void syncRepeating(Context ctx) {
        if (event.getRepeating() != HTRepeating.NEVER) {
            // One-off events with HTRepeating.NEVER skip the fetch entirely.
            EventContract.insertEvents(RepetitiveEvent.getInstance().getRepetitions(event), ctx);
        }
    }

    public void scheduleAlarm(Context ctx) {
        ScheduledNotification.activateAlarm(ctx, event);
    }
}

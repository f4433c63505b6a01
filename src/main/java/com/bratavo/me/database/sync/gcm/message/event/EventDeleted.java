/*
 * Removes an event locally, knowing only its id. The String and JSON constructors both go through
 * the id-only stub of EventSyncMessage. cancelAlarm and delete read nothing but that stub's
 * identifier.
 */
package com.bratavo.me.database.sync.gcm.message.event;

import android.content.Context;

import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.notifications.ScheduledNotification;

import org.json.JSONObject;

/**
 * Message für das Löschen eines Events; the push carries its id as "_id".
 */
public class EventDeleted extends EventSyncMessage {

    public EventDeleted(HTEvent event) {
        super(event);
    }

    public EventDeleted(String eventId) {
        super(eventId);
    }

    public EventDeleted(JSONObject jsonEvent) {
        // optString with a null fallback passes null when "_id" is absent, which gives a stub with
        // no identifier.
        super(jsonEvent.optString("_id", null));
    }

    public void cancelAlarm(Context ctx) {
        ScheduledNotification.cancel(ctx, event.getIdentifier());
    }

    public void delete(Context ctx) {
        EventContract.handleError(event.getIdentifier(), ctx);
    }
}

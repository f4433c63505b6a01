/*
 * Holds the event an event message is about, shared by the created, edited and deleted messages.
 * It comes from JSON via the API's Event.parseEvent, from a given HTEvent, or from a placeholder
 * built around a bare id.
 */
package com.bratavo.me.database.sync.gcm.message.event;

import com.bratavo.me.api.event.Event;
import com.bratavo.me.database.sync.gcm.message.SyncMessage;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTRepeating;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base-message für GCMSync
 */
public abstract class EventSyncMessage extends SyncMessage {

    protected HTEvent event;

    /**
     * Stub event carrying only the changed id, as its identifier.
     */
    public EventSyncMessage(String changedEventId) {
        // The stub's repeating value is HTRepeating.NEVER, so code that checks it, as
        // EventCreated.syncRepeating does, treats it as a one-off event.
        this.event = new HTEvent(0, changedEventId, "", null, null, false, "", "", null, "", HTRepeating.NEVER, null, "0");
    }

    /**
     * A JSONException leaves the event null.
     */
    public EventSyncMessage(JSONObject jsonEvent) {
        try {
            this.event = Event.parseEvent(jsonEvent);
        } catch (JSONException e) {
        }
    }

    public EventSyncMessage(HTEvent event) {
        this.event = event;
    }

    public HTEvent getEvent() {
        return event;
    }
}

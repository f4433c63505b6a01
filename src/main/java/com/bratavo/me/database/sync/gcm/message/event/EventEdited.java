package com.bratavo.me.database.sync.gcm.message.event;

import com.bratavo.me.model.HTEvent;

/**
 * Message für das Anpassen eines Events
 */
public class EventEdited extends EventSyncMessage {

    public EventEdited(HTEvent event) {
        super(event);
    }

    public EventEdited(String eventId) {
        super(eventId);
    }
}

package com.bratavo.me.database.sync.gcm.message.event;

import com.bratavo.me.model.HTEvent;

/**
 * Message für das Erstellen eines Events
 */
public class EventCreated extends EventSyncMessage {

    public EventCreated(HTEvent event) {
        super(event);
    }
}

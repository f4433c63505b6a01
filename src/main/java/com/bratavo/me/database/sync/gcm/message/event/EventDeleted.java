package com.bratavo.me.database.sync.gcm.message.event;

import com.bratavo.me.model.HTEvent;

/**
 * Message für das Löschen eines Events
 */
public class EventDeleted extends EventSyncMessage {

    public EventDeleted(HTEvent event) {
        super(event);
    }
}

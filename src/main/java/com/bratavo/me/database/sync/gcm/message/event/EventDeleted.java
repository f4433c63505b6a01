package com.bratavo.me.database.sync.gcm.message.event;

import android.content.Context;

import com.bratavo.me.HTApplication;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.model.HTEvent;

import org.json.JSONObject;

/**
 * Message für das Löschen eines Events; the push carries its id as "_id".
 */
public class EventDeleted extends EventSyncMessage {

    public EventDeleted(HTEvent event) {
        super(event);
    }

    public EventDeleted(JSONObject jsonEvent) {
        super(jsonEvent.optString("_id", null));
    }

    /**
     * A reminder is not kept by event: when it rings, it looks the event up, finds none once it is
     * deleted and shows nothing. So there is nothing to cancel here.
     */
    public void cancelAlarm(Context ctx) {
    }

    public void delete(Context ctx) {
        EventContract.handleError(event.getTitle(), ctx);
        HTApplication.getBus().post(this);
    }
}

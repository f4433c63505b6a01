/*
 * Stores a newly created calendar locally and then posts this message on the bus. The insert has
 * therefore run before any subscriber receives it. The message is built from pushed JSON or from
 * an HTCalendar.
 */
package com.bratavo.me.database.sync.gcm.message.calendar;

import android.content.Context;

import com.bratavo.me.HTApplication;
import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.model.HTCalendar;

import org.json.JSONObject;

/**
 * Message für das Anlegen eines Kalenders
 */
public class CalendarCreated extends CalendarSyncMessage {

    public CalendarCreated(JSONObject jsonCalendar) {
        super(jsonCalendar);
    }

    public CalendarCreated(HTCalendar calendar) {
        super(calendar);
    }

    public void store(Context ctx) {
        CalendarContract.insertCalendar(calendar, ctx);
        HTApplication.getBus().post(this);
    }
}

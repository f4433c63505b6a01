/*
 * update passes the held calendar, parsed from pushed JSON or given directly, to
 * CalendarContract.upsert. Unlike CalendarCreated, it posts nothing on the bus.
 */
package com.bratavo.me.database.sync.gcm.message.calendar;

import android.content.Context;

import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.model.HTCalendar;

import org.json.JSONObject;

/**
 * Message für das Anpassen eines Kalenders
 */
public class CalendarEdited extends CalendarSyncMessage {

    public CalendarEdited(HTCalendar calendar) {
        super(calendar);
    }

    public CalendarEdited(JSONObject jsonCalendar) {
        super(jsonCalendar);
    }

    public void update(Context ctx) {
        CalendarContract.upsert(calendar, ctx);
    }
}

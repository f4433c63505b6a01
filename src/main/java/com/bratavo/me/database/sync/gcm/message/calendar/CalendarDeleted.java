/*
 * Removes a calendar locally, knowing only its id. The JSON constructor builds a placeholder
 * HTCalendar with the id, an empty name and HTColor.NULL. delete passes that id to
 * CalendarContract.handleError.
 */
package com.bratavo.me.database.sync.gcm.message.calendar;

import android.content.Context;

import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTColor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message für das Löschen eines Kalenders; the push carries its id as "_id".
 */
public class CalendarDeleted extends CalendarSyncMessage {

    public CalendarDeleted(HTCalendar calendar) {
        super(calendar);
    }

    public CalendarDeleted(JSONObject jsonCalendar) {
        super((HTCalendar) null);
        // The super call has already set calendar to null, so a missing "_id" leaves it null after
        // the stack trace is printed.
        try {
            calendar = new HTCalendar(jsonCalendar.getString("_id"), "", HTColor.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void delete(Context ctx) {
        CalendarContract.handleError(calendar.getIdentifier(), ctx);
    }
}

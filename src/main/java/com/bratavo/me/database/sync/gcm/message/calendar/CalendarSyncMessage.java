/*
 * Holds the calendar a calendar message is about, shared by the created, edited and deleted
 * messages. It is either parsed from JSON or taken as given. Subclasses read the protected field
 * and may replace it.
 */
package com.bratavo.me.database.sync.gcm.message.calendar;

import com.bratavo.me.api.calendar.Calendar;
import com.bratavo.me.database.sync.gcm.message.SyncMessage;
import com.bratavo.me.model.HTCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base-message für GCMSync
 */
public abstract class CalendarSyncMessage extends SyncMessage {

    protected HTCalendar calendar;

    /**
     * A JSONException leaves the calendar null.
     */
    public CalendarSyncMessage(JSONObject jsonCalendar) {
        try {
            // Calendar here is the app's API class, imported from com.bratavo.me.api.calendar, not
            // java.util.Calendar.
            this.calendar = Calendar.parseCalendar(jsonCalendar);
        } catch (JSONException e) {
        }
    }

    public CalendarSyncMessage(HTCalendar calendar) {
        this.calendar = calendar;
    }

    public HTCalendar getCalendar() {
        return calendar;
    }
}

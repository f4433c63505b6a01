package com.bratavo.me.database.sync.gcm.message.calendar;

import com.bratavo.me.model.HTCalendar;

/**
 * Message für das Anpassen eines Kalenders
 */
public class CalendarEdited extends CalendarSyncMessage {

    public CalendarEdited(HTCalendar calendar) {
        super(calendar);
    }
}

package com.bratavo.me.database.sync.gcm.message.calendar;

import com.bratavo.me.model.HTCalendar;

/**
 * Message für das Löschen eines Kalenders
 */
public class CalendarDeleted extends CalendarSyncMessage {

    public CalendarDeleted(HTCalendar calendar) {
        super(calendar);
    }
}

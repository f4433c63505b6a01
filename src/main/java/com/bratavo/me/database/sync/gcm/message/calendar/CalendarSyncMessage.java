package com.bratavo.me.database.sync.gcm.message.calendar;

import com.bratavo.me.database.sync.gcm.message.SyncMessage;
import com.bratavo.me.model.HTCalendar;

/**
 * Base-message für GCMSync
 */
public abstract class CalendarSyncMessage extends SyncMessage {

    protected HTCalendar calendar;

    public CalendarSyncMessage(HTCalendar calendar) {
        this.calendar = calendar;
    }

    public HTCalendar getCalendar() {
        return calendar;
    }
}

/*
 * Walks every stored event through the content provider and, for each one with an alarm whose span
 * overlaps the day range computed below, hands it to ScheduledNotification to set a system alarm.
 */
package com.bratavo.me.alarm;

import android.content.Context;
import android.database.Cursor;

import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.notifications.ScheduledNotification;
import com.bratavo.me.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Sets a reminder for each stored event of today and tomorrow that has an alarm time.
 */
public class ScheduleTodayAndTomorrowAlarms {

    public static void scheduleAlarms(Context context) {
        Date today = TimeUtils.getStartOfToday();
        Calendar tomorrow = TimeUtils.getStartOfDayCalendar(today);
        // Adding to DAY_OF_MONTH rolls over month and year ends, so the range end is always the
        // start of the following calendar day.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        Cursor cursor = context.getContentResolver().query(EventContract.eventUri, null, null, null, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            HTEvent event = EventContract.fromCursor(cursor);
            if (event.getAlarm().isSet() && event.overlapsRange(today, tomorrow.getTime())) {
                ScheduledNotification.activateAlarm(context, event);
            }
        }
        cursor.close();
    }
}

package com.bratavo.me.notifications;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bratavo.me.R;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.ui.event.EventActivity;
import com.bratavo.me.utils.TimeUtils;

import java.util.Calendar;

/**
 * Posts a notification for an event at a scheduled time. The event id travels in the alarm's
 * extras, and the event is looked up again when the alarm fires.
 */
public class ScheduledNotification extends BroadcastReceiver {
    
    /**
     * Caller passes conf, which must hold "event_id" because onReceive reads it.
     */
    public static void schedule(Context x, Calendar date, Bundle conf) {
        Context app = x.getApplicationContext();
        assert (app != null);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The request code comes from the event id, so each event has one PendingIntent: the
        // cancel below clears the alarm it had, and the new time replaces it.
        int id = conf.getString("event_id").hashCode();
        Intent intent = new Intent(app, ScheduledNotification.class);
        intent.putExtras(conf);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, id, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
        alarmManager.cancel(pendingIntent);
        // RTC_WAKEUP fires at the wall-clock time in date and wakes the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent);
    
    }

    /**
     * Clears the alarm set under this event id, if any.
     */
    public static void cancel(Context x, String eventId) {
        Context app = x.getApplicationContext();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, eventId.hashCode(), new Intent(app, ScheduledNotification.class), 0);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
    }

    @Override
    @TargetApi(16)
    public void onReceive(Context x, Intent intent) {
        Bundle conf = intent.getExtras();
        Notification.Builder builder = new Notification.Builder(x);
        builder.setSmallIcon(R.drawable.ic_launcher);
        
        String event_id = conf.getString("event_id");
        try {
            // If the event was deleted or marked for deletion after scheduling, nothing is shown.
            // A RuntimeException here also ends without a notification.
            HTEvent myEvent = EventContract.getEvent(event_id, x);
            if (myEvent != null && myEvent.getAction() != HTItem.Action.TO_DELETE){
                Intent intent2 = EventActivity.createIntent(x, myEvent);
                intent2.putExtras(conf);
                // CLEAR_TOP with SINGLE_TOP reuses an EventCard already on the stack instead of
                // stacking another.
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // A clock-based request code keeps each notification's PendingIntent separate, so
                // its extras are not merged into an earlier one's.
                PendingIntent pIntent = PendingIntent.getActivity(x, (int) System.currentTimeMillis(), intent2, 0);
                builder.setContentIntent(pIntent);
    
                builder.setContentTitle(myEvent.getTitle());
                builder.setContentText(myEvent.getDescription());
                builder.setAutoCancel(true);
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // Blue light, 500 ms on and 500 ms off.
                builder.setLights(Color.BLUE, 500, 500);
    
                NotificationManager notificationManager = (NotificationManager) x.getSystemService(Context.NOTIFICATION_SERVICE);
                // A clock-based id posts each notification separately rather than replacing the
                // last one.
                notificationManager.notify((int) System.currentTimeMillis(), builder.build());
            }
        } catch (RuntimeException ignored) {
        }
    }
    
    public static void activateAlarm(Context x, HTEvent newEvent) {
        // Below Honeycomb no alarm is set at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SetAlarmAsync task = new SetAlarmAsync(x, newEvent);
            task.execute();
        }
    }
    
    static class SetAlarmAsync extends AsyncTask<Void, Void, Void> {
        Context x;
        HTEvent newEvent;
        
        public SetAlarmAsync(Context x, HTEvent newEvent) {
            super();
            this.x = x;
            this.newEvent = newEvent;
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            Calendar now = Calendar.getInstance();
            Calendar c = Calendar.getInstance();
            // Timed events keep the hour and minute. All-day events are cleared to the date, so they
            // start at midnight.
            c.setTime(newEvent.getStartDate());
            if (newEvent.isAllDay()) {
                TimeUtils.clearTime(c);
            }
            // Indexed by the first digit of the reminder: 0 minutes, 1 hours, 2 days, 3 weeks. For
            // example, "215" means 15 days before and "130" means 30 hours before.
            int[] timeUnits = new int[]{Calendar.MINUTE, Calendar.HOUR, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR};
            
            try {
                // Only events with an alarm time that already have an id and are not marked for
                // deletion get an alarm.
                if (newEvent.getAlarm().isSet() && newEvent.getIdentifier() != null
                        && newEvent.getAction() != HTItem.Action.TO_DELETE) {
                    String offset = newEvent.getAlarm().encode();
                    // first digit selects the time unit, the remaining digits give the amount before the event
                    if (!offset.equals("000") && !offset.equals("00") && !offset.equals("0")) {
                        int tu = timeUnits[Integer.valueOf(offset.substring(0, 1))];
                        c.add(tu, -Integer.parseInt(offset.substring(1)));
                    }
                    Bundle conf = new Bundle();
                    conf.putString("event_id", newEvent.getIdentifier());
                    // Reminder times already in the past are dropped without notice.
                    if (now.getTimeInMillis() < c.getTimeInMillis()) {
                        ScheduledNotification.schedule(x, c, conf);
                    }
                }
            } catch (NumberFormatException nfe) {
                // A non-numeric reminder is logged and no alarm is set.
                Log.i("SCHEDULED ALARM", nfe.toString());
            }
            return null;
        }
    }
}

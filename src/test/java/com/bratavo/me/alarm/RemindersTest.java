/*
 * Checks the reminder path end to end. Events are inserted through EventContract,
 * ScheduleTodayAndTomorrowAlarms registers alarms with the shadow AlarmManager, and
 * ScheduledNotification turns a fired alarm's intent into a notification. Each test starts from a
 * fresh database and calls the receiver by hand with the intent saved in the alarm's
 * PendingIntent.
 */
package com.bratavo.me.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bratavo.me.Host;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.model.HTAlarmTime;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.notifications.ScheduledNotification;
import com.bratavo.me.ui.event.EventActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Builds a one-hour event starting at start, with the given id, name and alarm and no
     * repetition.
     */
    private static HTEvent event(String id, String name, long start, HTAlarmTime alarm) {
        return new HTEvent(-1, id, name, new Date(start), new Date(start + 3600000), false, "cal", "",
                alarm, "", HTRepeating.NEVER, null, "0");
    }

    @Before
    public void freshDatabase() throws Exception {
        Host.freshDatabase();
    }

    @Test
    public void todaysEventWithAnAlarmGetsAReminderThatPostsItsNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Two hours ahead, cut to a whole minute: 10:07:42.5 becomes 12:07:00.000.
        long start = (System.currentTimeMillis() + 2 * 3600000) / 60000 * 60000;
        // The three events cover the cases: ev1 has a 15-minute alarm, ev2 has none, and ev3
        // starts a week later.
        EventContract.insertEvents(Arrays.asList(
                event("ev1", "Dentist", start, new HTAlarmTime(15, HTAlarmTime.HTTimeMeasure.MINUTE)),
                event("ev2", "No alarm", start, new HTAlarmTime(0, HTAlarmTime.HTTimeMeasure.NONE)),
                event("ev3", "Next week", start + 7 * 24 * 3600000L, new HTAlarmTime(15, HTAlarmTime.HTTimeMeasure.MINUTE))),
                context);

        ScheduleTodayAndTomorrowAlarms.scheduleAlarms(context);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Waits for a first alarm, then sleeps 200 ms so that any extra alarm would show up in the
        // count.
        Host.waitFor(() -> alarms.getScheduledAlarms().size() > 0);
        Thread.sleep(200);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // getNextScheduledAlarm also removes the alarm from the shadow's list.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger is 15 minutes before the start, within 1000 ms; a start of 12:07:00.000
        // gives 11:52:00.000.
        assertEquals(start - 15 * 60000, alarm.getTriggerAtMs(), 1000);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The receiver is called directly with the saved intent, as the alarm firing would call
        // it.
        new ScheduledNotification().onReceive(context, fired);
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Dentist", shown.extras.getString(Notification.EXTRA_TITLE));
        // its tap opens the event
        assertEquals(EventActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anEventMarkedForDeletionGetsNoReminderAndItsReminderShowsNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long start = (System.currentTimeMillis() + 2 * 3600000) / 60000 * 60000;
        HTEvent dentist = event("ev1", "Dentist", start, new HTAlarmTime(15, HTAlarmTime.HTTimeMeasure.MINUTE));
        EventContract.insertEvents(Arrays.asList(dentist), context);
        ScheduleTodayAndTomorrowAlarms.scheduleAlarms(context);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Host.waitFor(() -> alarms.getScheduledAlarms().size() > 0);
        // peek leaves the alarm in the list, so its PendingIntent can be cancelled below.
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();

        // Marked after scheduling, so the alarm already exists when the event is flagged.
        EventContract.markForDeletion(dentist, context);
        new ScheduledNotification().onReceive(context, fired);
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.peekNextScheduledAlarm().operation);
        // The alarm was cancelled just above, so any alarm counted below could only come from this
        // call.
        ScheduledNotification.activateAlarm(context, EventContract.getEvent("ev1", context));
        // The sleep and the idle give any scheduling that activateAlarm starts time to land before
        // the count.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}

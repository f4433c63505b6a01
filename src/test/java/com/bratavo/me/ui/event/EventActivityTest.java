/*
 * Robolectric tests for EventActivity: showing a stored event, deleting it, creating and editing
 * one through the form, the alarm and tag dialogs, the reschedule dialog, and the reminders placed
 * in AlarmManager. Setup stores calendar c1, tag "Health" and a weekly event e1 tomorrow at 10:00.
 * details() opens whatever event the field holds and waits for its title, because the screen fills
 * in after loading. Saved results are read back through the content resolver, and the syncAction
 * column shows which sync action each save recorded. After each click that opens or closes a
 * dialog or switches fragments, the main looper is idled so the pending fragment work runs.
 */
package com.bratavo.me.ui.event;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.bratavo.me.Host;
import com.bratavo.me.R;
import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.database.contract.TagContract;
import com.bratavo.me.model.HTAlarmTime;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTColor;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.ui.dialog.SelectAlarmDialog;
import com.bratavo.me.ui.dialog.SelectFromToDialog;
import com.bratavo.me.ui.dialog.SelectTagDialog;
import com.bratavo.me.ui.utils.FlowLayout;
import com.bratavo.me.utils.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Calendar;
import java.util.List;
import java.util.Collections;
import java.util.Date;

import static com.bratavo.me.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    private Context ctx;
    /**
     * The event that details() opens; the create test reassigns it to open the event it just
     * stored.
     */
    private HTEvent event;

    @Before
    public void storedEvent() throws Exception {
        Host.freshDatabase();
        ctx = RuntimeEnvironment.getApplication();

        HTCalendar work = new HTCalendar("c1", "Work", HTColor.getDefault());
        CalendarContract.insertCalendar(work, ctx);
        TagContract.insertTag(new HTTag("t1", "Health"), ctx);
        // tomorrow at 10:00, so that each time the tests pick that day lies ahead
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // End is one hour after start, 11:00.
        Date end = new Date(start.getTimeInMillis() + 3600000);
        // The edit test expects this alarm to fire 15 minutes before the start, and EVERY_WEEK
        // shows as the fourth entry of R.array.repeating.
        event = new HTEvent(0, "e1", "Dentist", start.getTime(), end, false, "c1", "Check-up",
                new HTAlarmTime("015"), "Main street", HTRepeating.EVERY_WEEK, null, "0");
        // The tag is added by name only and matches the stored tag "Health".
        event.addTag(new HTTag("Health"));
        EventContract.insertEvents(Collections.singletonList(event), ctx);
    }

    private ActivityController<EventActivity> details() throws Exception {
        return details("Dentist");
    }

    private ActivityController<EventActivity> details(final String title) throws Exception {
        final ActivityController<EventActivity> c = Robolectric.buildActivity(EventActivity.class,
                EventActivity.createIntent(ctx, event)).setup();
        // The wait ends only when the loaded title matches, so a stale or missing event times out
        // here.
        Host.waitFor(() -> text(c.get(), R.id.txtEventName).equals(title));
        return c;
    }

    private Cursor row(String id) {
        // The id is both appended to the URI and used as the s_id selection. The test fails if no
        // row matches; the caller must close the cursor.
        Cursor cursor = ctx.getContentResolver().query(Uri.withAppendedPath(EventContract.eventUri, id), null, "s_id = ?", new String[]{id}, null);
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    @Test
    public void detailsShowTheEventAndDeleteMarksIt() throws Exception {
        ActivityController<EventActivity> c = details();
        assertEquals("Work", text(c.get(), R.id.txtCalendarName));
        assertEquals("Check-up", text(c.get(), R.id.txtDescription));
        assertEquals("Main street", text(c.get(), R.id.txtLocation));
        assertEquals(new HTAlarmTime("015").toString(), text(c.get(), R.id.txtAlarm));
        assertEquals(ctx.getResources().getStringArray(R.array.repeating)[3], text(c.get(), R.id.txtRepeating));
        FlowLayout tags = (FlowLayout) c.get().findViewById(R.id.layTags);
        assertEquals("Health", ((TextView) tags.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
        // The event isn't all-day, so the all-day label is hidden but keeps its space.
        assertEquals(View.INVISIBLE, c.get().findViewById(R.id.txtAllDay).getVisibility());

        shadowOf(c.get()).clickMenuItem(R.id.menDelete);
        assertTrue(c.get().isFinishing());
        // Delete doesn't remove the row: it stays and is marked TO_DELETE for sync.
        Cursor cursor = row("e1");
        assertEquals(HTItem.Action.TO_DELETE.getValue(), cursor.getInt(cursor.getColumnIndexOrThrow("syncAction")));
        cursor.close();
    }

    @Test
    public void detailsOfAMissingEventClose() throws Exception {
        HTEvent gone = new HTEvent(event);
        // A copy under an unknown id, so loading finds nothing and the activity must finish
        // itself.
        gone.setIdentifier("nope");
        final ActivityController<EventActivity> c = Robolectric.buildActivity(EventActivity.class,
                EventActivity.createIntent(ctx, gone)).setup();
        Host.waitFor(() -> c.get().isFinishing());
    }

    @Test
    public void createStoresANewEventAndAnEmptyTitleIsRefused() throws Exception {
        // The new event takes this default calendar, which is checked after the save.
        AppData.setDefaultCalendar(ctx, "c1");
        // No intent extras, so the activity opens the empty create form.
        ActivityController<EventActivity> c = Robolectric.buildActivity(EventActivity.class).setup();
        EditText title = (EditText) c.get().findViewById(R.id.edtTitle);
        // Saving with an empty title shows the error on the field and keeps the activity open.
        shadowOf(c.get()).clickMenuItem(R.id.menSave);
        assertEquals(ctx.getString(R.string.event_error_empty_title), title.getError().toString());
        assertTrue(!c.get().isFinishing());

        title.setText("Lunch");
        ((EditText) c.get().findViewById(R.id.edtLocation)).setText("Cafe");
        c.get().findViewById(R.id.btnTags).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SelectTagDialog tagDialog = (SelectTagDialog) c.get().getSupportFragmentManager().findFragmentByTag("tags_dialog");
        EditText newTag = (EditText) tagDialog.getDialog().findViewById(R.id.edtAddTag);
        newTag.setText("Family");
        // Pressing the IME "done" action adds the typed tag; the positive button then confirms the
        // choice.
        newTag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((AlertDialog) tagDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The tags button shows the chosen names, here only the new "Family".
        assertEquals("Family", ((TextView) c.get().findViewById(R.id.btnTags)).getText().toString());
        shadowOf(c.get()).clickMenuItem(R.id.menSave);
        assertTrue(c.get().isFinishing());
        Cursor cursor = ctx.getContentResolver().query(EventContract.eventUri, null, "title = ?", new String[]{"Lunch"}, null);
        assertTrue(cursor.moveToFirst());
        HTEvent stored = EventContract.fromCursor(cursor);
        cursor.close();
        assertEquals("c1", stored.getCalendarId());
        assertEquals("Cafe", stored.getLocation());
        // A new event is stored as TO_CREATE until it is synced.
        assertEquals(HTItem.Action.TO_CREATE, stored.getAction());

        // the new tag name shows in its details and its edit form
        event = stored;
        // The stored copy is used because it carries the identifier the save gave it.
        c = details("Lunch");
        FlowLayout tags = (FlowLayout) c.get().findViewById(R.id.layTags);
        assertEquals(1, tags.getChildCount());
        assertEquals("Family", text(tags.getChildAt(0), R.id.txtName));
        c.get().findViewById(R.id.fabEdit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The edit form must show the same tag on its button.
        assertEquals("Family", text(c.get(), R.id.btnTags));
    }

    @Test
    public void editFromTheDetailsStoresTheChangeAndSetsTheReminder() throws Exception {
        ActivityController<EventActivity> c = details();
        c.get().findViewById(R.id.fabEdit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText title = (EditText) c.get().findViewById(R.id.edtTitle);
        assertEquals("Dentist", title.getText().toString());
        title.setText("Dentist at 3");
        shadowOf(c.get()).clickMenuItem(R.id.menSave);
        assertTrue(c.get().isFinishing());

        Cursor cursor = row("e1");
        assertEquals("Dentist at 3", cursor.getString(cursor.getColumnIndexOrThrow("title")));
        // Editing a stored event marks it TO_UPDATE.
        assertEquals(HTItem.Action.TO_UPDATE.getValue(), cursor.getInt(cursor.getColumnIndexOrThrow("syncAction")));
        cursor.close();
        final AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Host.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // The reminder fires 15 minutes, 900000 ms, before the start that was kept through the
        // edit.
        assertEquals(event.getStartDate().getTime() - 15 * 60000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        // Reopening the details must show the saved title.
        details("Dentist at 3");
    }

    @Test
    public void theReminderPickedAfterTheScreenTurnsReachesTheForm() throws Exception {
        ActivityController<EventActivity> c = details();
        c.get().findViewById(R.id.fabEdit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        c.get().findViewById(R.id.btnAlarm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The activity is recreated while the alarm dialog is open; the dialog comes back under
        // its tag and must still deliver its choice to the new form.
        c.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SelectAlarmDialog dialog = (SelectAlarmDialog) c.get().getSupportFragmentManager().findFragmentByTag("alarm_dialog");
        ((NumberPicker) dialog.getDialog().findViewById(R.id.pkrNumber)).setValue(30);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The alarm button text then includes the picked 30.
        assertTrue(text(c.get(), R.id.btnAlarm).contains("30"));
    }

    private static void collect(View view, List<TimePicker> out) {
        // Depth-first order, so pickers come out in layout order; reschedule relies on From coming
        // before To.
        if (view instanceof TimePicker) {
            out.add((TimePicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Picks these hours for From and To in the details' reschedule dialog and confirms them. */
    private Calendar[] reschedule(ActivityController<EventActivity> c, int fromHour, int toHour) {
        c.get().findViewById(R.id.fabReschedule).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment details = c.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        SelectFromToDialog dialog = (SelectFromToDialog) details.getFragmentManager().findFragmentByTag("from_to_dialog");
        assertNotNull(dialog);
        // the time pages of From and To, in that order
        List<TimePicker> times = new ArrayList<>();
        collect(dialog.getView(), times);
        // From gets fromHour:00 and To gets toHour:30, so (9, 9) gives 09:00 to 09:30 on the day
        // the dialog holds.
        times.get(0).setHour(fromHour);
        times.get(0).setMinute(0);
        times.get(1).setHour(toHour);
        times.get(1).setMinute(30);
        // The chosen times are read before confirming, while the dialog still exists.
        Calendar[] fromTo = {dialog.getCalendar(0), dialog.getCalendar(1)};
        ViewGroup root = (ViewGroup) dialog.getView();
        // The dialog's last child is taken to be the confirm button; afterwards the dialog must be
        // gone from the fragment manager.
        root.getChildAt(root.getChildCount() - 1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, details.getFragmentManager().findFragmentByTag("from_to_dialog"));
        return fromTo;
    }

    @Test
    public void rescheduleStoresTheChosenTimesAndShowsThem() throws Exception {
        ActivityController<EventActivity> c = details();
        Calendar[] fromTo = reschedule(c, 9, 9);

        Cursor cursor = row("e1");
        // Both dates are compared in EventContract's stored text format.
        assertEquals(EventContract.formatDateTime(fromTo[0].getTime()), cursor.getString(cursor.getColumnIndexOrThrow("startDate")));
        assertEquals(EventContract.formatDateTime(fromTo[1].getTime()), cursor.getString(cursor.getColumnIndexOrThrow("endDate")));
        cursor.close();
        // The details screen shows the new hours once it reloads.
        Host.waitFor(() -> text(c.get(), R.id.txtStartHour).equals("09:00") && text(c.get(), R.id.txtEndHour).equals("09:30"));
    }

    @Test
    public void eachSaveLeavesOneReminderPerEventAtItsCurrentTime() throws Exception {
        // A second event at the same time with the same 15-minute alarm; it is never opened here.
        HTEvent other = new HTEvent(0, "e2", "Gym", event.getStartDate(), event.getEndDate(), false, "c1", "",
                new HTAlarmTime("015"), "", HTRepeating.NEVER, null, "0");
        EventContract.insertEvents(Collections.singletonList(other), ctx);
        ActivityController<EventActivity> c = details();
        reschedule(c, 9, 9);
        // A second reschedule moves e1 to 11:00, so e1's one reminder must be 11:00 minus 15
        // minutes.
        Calendar from = reschedule(c, 11, 11)[0];

        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        Host.waitFor(() -> alarms.getScheduledAlarms().size() == 2
                && alarms.getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == from.getTimeInMillis() - 15 * 60000));
        // A short pause, then the count is checked again, so a late extra alarm would still be
        // caught.
        Thread.sleep(200);
        assertEquals(2, alarms.getScheduledAlarms().size());
        Set<String> ids = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm's intent carries the event id, so the set must hold e1 and e2 once each.
            ids.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("event_id"));
        }
        assertEquals(new HashSet<>(Arrays.asList("e1", "e2")), ids);
    }
}

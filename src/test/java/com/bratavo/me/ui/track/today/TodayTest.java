/*
 * Robolectric tests of the Today screen that MainActivity opens with. They check
 * TrackTodayFragment's header counters and its adapter rows: section headers, tasks due today or
 * overdue, and today's events. They also check the swipe that marks a task done, the floating add
 * menu, and how the screen follows store changes and messages on the application bus. Setup gives
 * a fresh database, the list Inbox and the calendar c1. openToday builds the activity and waits
 * for the expected row count before laying the window out, so later row lookups find holders.
 * Tests read the fragment's fields directly, such as adapter, the counter TextViews and
 * rclTrackToday.
 */
package com.bratavo.me.ui.track.today;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratavo.me.HTApplication;
import com.bratavo.me.Host;
import com.bratavo.me.R;
import com.bratavo.me.database.DBInitializer;
import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.sync.gcm.message.calendar.CalendarDeleted;
import com.bratavo.me.database.sync.gcm.message.event.EventCreated;
import com.bratavo.me.database.sync.gcm.message.event.EventDeleted;
import com.bratavo.me.database.sync.gcm.message.task.TaskCreated;
import com.bratavo.me.database.sync.gcm.message.task.TaskDeleted;
import com.bratavo.me.model.HTAlarmTime;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTColor;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.event.EventActivity;
import com.bratavo.me.ui.main.MainActivity;
import com.bratavo.me.ui.task.TaskActivity;
import com.bratavo.me.utils.AppData;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TodayTest {

    private Context ctx;
    private HTList inbox;
    /**
     * Kept so close() can tear the activity down; it stays null in a test that never opened one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void stored() throws Exception {
        Host.freshDatabase();
        ctx = RuntimeEnvironment.getApplication();
        inbox = new HTList("Inbox");
        ListContract.insertList(inbox, ctx);
        CalendarContract.insertCalendar(new HTCalendar("c1", "Work", HTColor.GREEN), ctx);
    }

    @After
    public void close() {
        // the bus is static: a fragment left started would get the next test's messages
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Unlike a date-only helper, this keeps the current time of day, so days(0) is now.
     */
    private static Date days(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        return day.getTime();
    }

    /**
     * The task is stored at once. Stored before openToday, it is loaded with the screen; stored
     * after, it must reach the open screen by itself.
     */
    private HTTask task(String title, int dueInDays, boolean flagged) {
        HTTask task = new HTTask(title, false, inbox.getIdentifier(), "");
        task.setDueDate(true, days(dueInDays));
        task.setFlagged(flagged);
        TaskContract.createTask(task, ctx);
        return task;
    }

    /** An event today from the given hour for the given minutes. */
    private HTEvent event(String id, String title, int hour, int minutes) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, hour);
        // Zero minutes and seconds make the event start exactly on the hour, which gives labels
        // such as 10:00 - 11:30.
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        // The 60000L factor makes the minute-to-millisecond multiplication a long one.
        HTEvent event = new HTEvent(0, id, title, start.getTime(), new Date(start.getTimeInMillis() + minutes * 60000L),
                false, "c1", "", new HTAlarmTime("0"), "Room 2", HTRepeating.NEVER, null, "0");
        EventContract.insertEvents(Arrays.asList(event), ctx);
        return event;
    }

    /**
     * rows counts section header rows too. For example, 5 is the Tasks header, two tasks, the
     * Events header and one event. The wait also requires the hours counter to be filled, so the
     * header is complete before assertions read it.
     */
    private TrackTodayFragment openToday(int rows) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        final TrackTodayFragment today = (TrackTodayFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        Host.waitFor(() -> today.adapter.getItemCount() == rows && today.txtNumHours.length() > 0);
        View root = main.getWindow().getDecorView();
        // Lays out the whole window, so that holder() can find view holders by position.
        Host.layOut(root, 480, 1600);
        return today;
    }

    /** Lets the cross-fade between the list and the empty view finish. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The row's holder as the list shows it. */
    private static RecyclerView.ViewHolder holder(TrackTodayFragment today, int position) {
        // RecyclerView returns null for a position that isn't laid out, so callers index only rows
        // shown after openToday.
        return today.rclTrackToday.findViewHolderForAdapterPosition(position);
    }

    private static String text(TrackTodayFragment today, int position, int id) {
        return ((TextView) holder(today, position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Creates and binds a throwaway holder for every adapter position instead of reading laid-out
     * children. This reflects adapter changes without a new layout, and it includes header rows,
     * which also have a txtTitle.
     */
    private List<String> titles(TrackTodayFragment today) {
        List<String> titles = new ArrayList<>();
        TodayAdapter adapter = today.adapter;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(today.rclTrackToday, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.txtTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void todayShowsCountersTasksDueOrOverdueAndTodaysEventsAndOpensThem() throws Exception {
        // Plan trip is due tomorrow and Water plants is stored done, so only Pay rent and Call mum
        // count as tasks. Only Call mum counts as a favourite, although Plan trip is flagged too.
        task("Pay rent", -2, false);
        task("Call mum", 0, true);
        task("Plan trip", 1, true);
        HTTask done = task("Water plants", 0, false);
        done.markDone();
        TaskContract.updateTask(done, ctx);
        event("e1", "Dentist", 10, 90);

        TrackTodayFragment today = openToday(5);
        assertEquals(main.getString(R.string.track_today_title), main.getSupportActionBar().getTitle());
        assertEquals("2", today.txtNumTasks.getText().toString());
        assertEquals("1", today.txtNumFavs.getText().toString());
        // The hours counter formats 90 minutes as 1.5.
        assertEquals(String.format(main.getString(R.string.track_today_header_events_duration_format), 1.5f), today.txtNumHours.getText().toString());
        // the flagged task first, then by due date; each with its list and due label
        assertEquals(Arrays.asList("Tasks", "Call mum", "Pay rent", "Events", "Dentist"), titles(today));
        assertEquals("Inbox", text(today, 1, R.id.txtListName));
        assertEquals(main.getString(R.string.taskduetoday), text(today, 1, R.id.txtDueDate));
        // The quantity string is looked up with count 2 and argument 2, matching two days overdue.
        assertEquals(main.getResources().getQuantityString(R.plurals.taskoverdue, 2, 2), text(today, 2, R.id.txtDueDate));
        assertEquals("10:00 - 11:30", text(today, 4, R.id.txtHour));
        assertEquals("Room 2", text(today, 4, R.id.txtLocation));

        // Row 2 is Pay rent and row 4 is Dentist; each tap must start its editor with the item as
        // a parcelable extra.
        holder(today, 2).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Pay rent", ((HTTask) next.getParcelableExtra("task")).getTitle());
        holder(today, 4).itemView.performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("e1", ((HTEvent) next.getParcelableExtra("event")).getIdentifier());
    }

    @Test
    public void aSwipedTaskIsStoredDoneAndLeavesTheList() throws Exception {
        HTTask rent = task("Pay rent", -1, true);
        TrackTodayFragment today = openToday(2);
        // Waits for the list/empty-view cross-fade before visibility is checked.
        settle();
        assertEquals(View.GONE, today.emptyView.getVisibility());
        ItemTouchHelper.Callback swipe = new TodaySimpleItemTouchHelperCallback(today.adapter);
        // only task rows can be swiped
        assertEquals(0, swipe.getMovementFlags(today.rclTrackToday, holder(today, 0)) & 0xff00);
        assertTrue((swipe.getMovementFlags(today.rclTrackToday, holder(today, 1)) & 0xff00) != 0);

        swipe.onSwiped(holder(today, 1), ItemTouchHelper.END);
        // Once the only task is gone, its header goes too, so the adapter is empty.
        assertEquals(0, today.adapter.getItemCount());
        assertEquals("0", today.txtNumTasks.getText().toString());
        assertEquals("0", today.txtNumFavs.getText().toString());
        // The task is read back from the store by its id to check that the swipe saved it as done.
        Cursor row = ctx.getContentResolver().query(Uri.withAppendedPath(TaskContract.taskUri, rent.getId()), null, null, null, null);
        assertTrue(row.moveToFirst());
        assertTrue(TaskContract.fromCursor(row).isDone());
        row.close();
        settle();
        assertEquals(View.VISIBLE, today.emptyView.getVisibility());
        assertEquals(View.GONE, today.todayView.getVisibility());
    }

    @Test
    public void theFloatingMenuAddsATaskOrAnEvent() throws Exception {
        // Nothing is stored, so the empty view must replace the list once the fade is over.
        TrackTodayFragment today = openToday(0);
        settle();
        assertEquals(View.VISIBLE, today.emptyView.getVisibility());
        assertEquals(View.GONE, today.todayView.getVisibility());
        FloatingActionMenu menu = today.fabMenu;
        // The menu's main button is private to FloatingActionMenu, so reflection is used to reach
        // and click it.
        Field button = FloatingActionMenu.class.getDeclaredField("mMenuButton");
        button.setAccessible(true);
        ((View) button.get(menu)).performClick();
        settle();
        assertTrue(menu.isOpened());

        today.fabAddTask.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        // A new task is started with the add_details_to_new_task flag set. The event form gets no
        // event extra, which makes it a new event.
        assertTrue(next.getBooleanExtra("add_details_to_new_task", false));
        today.fabAddEvent.performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("event"));

        // the event the form saves shows at once, with its hours
        AppData.setDefaultCalendar(ctx, "c1");
        // The hours text is recorded before saving, so the change can be compared afterwards.
        String noHours = today.txtNumHours.getText().toString();
        EventActivity form = Robolectric.buildActivity(EventActivity.class, next).setup().get();
        ((EditText) form.findViewById(R.id.edtTitle)).setText("Lunch");
        shadowOf(form).clickMenuItem(R.id.menSave);
        // Saving in the form must update the open Today list at once, with no polling.
        assertEquals(Arrays.asList("Events", "Lunch"), titles(today));
        assertFalse(noHours.equals(today.txtNumHours.getText().toString()));
    }

    @Test
    public void todayFollowsTasksEventsAndCalendarsFromTheBus() throws Exception {
        HTTask rent = task("Pay rent", 0, false);
        TrackTodayFragment today = openToday(2);

        // Stored after the screen opened, Call mum must still appear after Pay rent. Being
        // flagged, it raises the favourites counter to 1.
        HTTask mum = task("Call mum", -3, true);
        assertEquals(Arrays.asList("Tasks", "Pay rent", "Call mum"), titles(today));
        assertEquals("1", today.txtNumFavs.getText().toString());
        // a task moved to tomorrow leaves, one deleted elsewhere too
        rent.setDueDate(true, days(1));
        TaskContract.updateTask(rent, ctx);
        assertEquals(Arrays.asList("Tasks", "Call mum"), titles(today));
        // Posting TaskDeleted on the bus removes Call mum; with no tasks left, the Tasks header
        // goes too.
        HTApplication.getBus().post(new TaskDeleted(mum));
        assertEquals(0, today.adapter.getItemCount());
        assertEquals("0", today.txtNumFavs.getText().toString());

        // Each event is inserted into the store by event() and also posted as EventCreated.
        HTApplication.getBus().post(new EventCreated(event("e1", "Dentist", 10, 60)));
        // the gym ends at 23:59, so an edit keeps it as not yet over
        HTEvent gym = event("e2", "Gym", 23, 59);
        HTApplication.getBus().post(new EventCreated(gym));
        assertEquals(Arrays.asList("Events", "Dentist", "Gym"), titles(today));
        // Dentist's 60 minutes plus Gym's 59 give 119 minutes, shown as 119/60 hours.
        assertEquals(String.format(main.getString(R.string.track_today_header_events_duration_format), 119 / 60f), today.txtNumHours.getText().toString());
        gym.setTitle("Swim");
        EventContract.updateEvent(gym, ctx);
        assertEquals(Arrays.asList("Events", "Dentist", "Swim"), titles(today));
        HTApplication.getBus().post(new EventDeleted(gym));
        assertEquals(Arrays.asList("Events", "Dentist"), titles(today));
        // Deleting calendar c1 removes its remaining event, Dentist, which leaves no rows.
        HTApplication.getBus().post(new CalendarDeleted(new HTCalendar("c1", "Work", HTColor.GREEN)));
        assertEquals(0, today.adapter.getItemCount());

        // CleanEverything must also remove a task that arrived through TaskCreated.
        HTApplication.getBus().post(new TaskCreated(task("Pay rent", 0, false)));
        HTApplication.getBus().post(new DBInitializer.CleanEverything());
        assertEquals(0, today.adapter.getItemCount());
    }

    @Test
    public void aLoaderOfAnotherIdATaskWithoutDueDateAndAHostWithoutNavigationFail() throws Exception {
        TrackTodayFragment today = openToday(0);
        try {
            // Only the fragment's own loader ids are accepted; id 2 is refused with its id in the
            // message.
            today.onCreateLoader(2, null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Unsupported loader id: 2", e.getMessage());
        }
        // Both tasks are built with no due date, which setData rejects.
        List<HTTask> tasks = new ArrayList<>(Arrays.asList(new HTTask("a", false, "", ""), new HTTask("b", false, "", "")));
        try {
            today.adapter.setData(tasks, new ArrayList<HTEvent>());
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Today task without due date", e.getMessage());
        }
        try {
            // This fragment was never attached to an activity, so it has no host implementing
            // NavigateTo, and creating its view fails with this message.
            new TrackTodayFragment().onCreateView(android.view.LayoutInflater.from(ctx), null, null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Activity containing TrackTodayFragment must implement NavigateTo interface", e.getMessage());
        }
    }
}

/*
 * Robolectric tests that drive MainActivity to the upcoming screen and check its week pager. Each
 * page is an UpcomingTrackSingleFragment that lists seven days starting tomorrow, with task, flag
 * and event-hour counts for each day. Tapping a day expands its items, and tapping an item opens
 * the task or event screen. Each test starts from a fresh database holding an Inbox list and
 * calendar c1, writes its own tasks and events relative to today, then calls openUpcoming and
 * shown before it asserts on rows. The second test checks how a week follows database writes and
 * bus messages, and the third checks the error paths.
 */
package com.bratavo.me.ui.track.upcoming;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import com.bratavo.me.ui.track.upcoming.single.UpcomingTrackSingleFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import static com.bratavo.me.Host.row;
import static com.bratavo.me.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpcomingTest {

    private Context ctx;
    private HTList inbox;
    /**
     * Set only by openUpcoming, so it stays null for a test that never opens the screen, and close
     * then has nothing to stop.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void stored() throws Exception {
        Host.freshDatabase();
        ctx = RuntimeEnvironment.getApplication();
        // The list is stored first because task() files every task under its identifier.
        inbox = new HTList("Inbox");
        ListContract.insertList(inbox, ctx);
        // Calendar id c1 is the one event() refers to, so stored events belong to a calendar that
        // exists until a test deletes it.
        CalendarContract.insertCalendar(new HTCalendar("c1", "Work", HTColor.GREEN), ctx);
    }

    @After
    public void close() {
        // the bus is static: a fragment left started would get the next test's messages
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Today's date and clock time moved by the given number of days, so day(1) is tomorrow at the
     * current hour. Calendar.add carries across month and year ends, for example Dec 31 plus 1
     * gives Jan 1.
     */
    private static Calendar day(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        return day;
    }

    private HTTask task(String title, int dueInDays) {
        HTTask task = new HTTask(title, false, inbox.getIdentifier(), "");
        task.setDueDate(true, day(dueInDays).getTime());
        // Flagged, so one task counts in both txtNumTasks and txtNumFavs, which is why both read
        // "1" for tomorrow.
        task.setFlagged(true);
        TaskContract.createTask(task, ctx);
        // Returned so a test can change its due date or post it in a TaskDeleted message.
        return task;
    }

    /** An hour-long event at 10:00, days from today. */
    private HTEvent event(String id, String title, int days) {
        Calendar start = day(days);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        // The end is 3 600 000 ms after the start, i.e. one hour, which the day row shows through
        // the duration format with 1f.
        HTEvent event = new HTEvent(0, id, title, start.getTime(), new Date(start.getTimeInMillis() + 3600000),
                false, "c1", "", new HTAlarmTime("0"), "", HTRepeating.NEVER, null, "0");
        EventContract.insertEvents(Arrays.asList(event), ctx);
        return event;
    }

    /**
     * RecyclerView creates and binds item views only during layout, so every check of rows lays
     * the window out again first.
     */
    private void layout() {
        View root = main.getWindow().getDecorView();
        Host.layOut(root, 480, 1600);
    }

    private UpcomingTrackFragment openUpcoming() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.openUpcoming();
        // Fragment transactions and posted work run on the main looper, so it is idled before the
        // content fragment is looked up; otherwise findFragmentById could still return null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        layout();
        return (UpcomingTrackFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The week the pager shows, once its days are loaded. */
    private UpcomingTrackSingleFragment shown(UpcomingTrackFragment upcoming) throws Exception {
        // A one-slot array, because the lambda below can only assign through an effectively final
        // variable.
        final UpcomingTrackSingleFragment[] page = new UpcomingTrackSingleFragment[1];
        Host.waitFor(() -> {
            layout();
            // The pager keeps neighbouring weeks alive, so only the fragment whose adapter
            // position equals the current item is taken, skipping detached pages and pages without
            // a view.
            for (Fragment f : upcoming.getChildFragmentManager().getFragments()) {
                if (!f.isDetached() && f.getView() != null
                        && upcoming.adapter.getItemPosition(f) == upcoming.pgrUpcoming.getCurrentItem()) {
                    page[0] = (UpcomingTrackSingleFragment) f;
                }
            }
            // Seven rows means the week's days have loaded and none is expanded; Host.waitFor
            // re-checks until that holds.
            return page[0] != null && list(page[0]).getAdapter().getItemCount() == 7;
        });
        return page[0];
    }

    /** Swipes the pager to a page and lets the swipe settle. */
    private void swipe(UpcomingTrackFragment upcoming, int page) {
        upcoming.pgrUpcoming.setCurrentItem(page, false);
        // The adapter acts when a swipe settles, and no real drag happens here, so the idle state
        // is reported to it directly.
        upcoming.adapter.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        layout();
    }

    private static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.rclUpcoming);
    }

    @Test
    public void upcomingShowsWeeksFromTomorrowWithCountsExpandsADayAndOpensItsItems() throws Exception {
        // Week 0 covers days 1 to 7, so the task due in 8 days is row 0 of week 1, as checked
        // after the first swipe.
        task("Plan trip", 1);
        event("e1", "Dentist", 1);
        task("Renew passport", 8);
        UpcomingTrackFragment upcoming = openUpcoming();
        assertEquals(main.getString(R.string.track_upcoming_title), main.getSupportActionBar().getTitle());
        // The previous-week button is hidden on the first week.
        assertEquals(View.GONE, upcoming.btnPrev.getVisibility());

        UpcomingTrackSingleFragment week = shown(upcoming);
        assertEquals(0, week.getIndex());
        RecyclerView days = list(week);
        View tomorrow = row(days, 0);
        // Row 0 is tomorrow, not today.
        assertEquals(String.valueOf(day(1).get(Calendar.DAY_OF_MONTH)), text(tomorrow, R.id.txtDayNumber));
        assertEquals("1", text(tomorrow, R.id.txtNumTasks));
        assertEquals("1", text(tomorrow, R.id.txtNumFavs));
        assertEquals(String.format(main.getString(R.string.track_today_header_events_duration_format), 1f), text(tomorrow, R.id.txtNumHours));
        // Row 1 is day 2, which has nothing, so it shows the empty-day label.
        assertEquals(View.VISIBLE, row(days, 1).findViewById(R.id.txtEmptyDay).getVisibility());

        days.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The expanded day adds its two items under its own row: 7 day rows + 1 task + 1 event =
        // 9, with the task before the event.
        assertEquals(9, days.getAdapter().getItemCount());
        assertEquals("Plan trip", text(row(days, 1), R.id.txtTitle));
        assertEquals("Dentist", text(row(days, 2), R.id.txtTitle));
        row(days, 1).performClick();
        // getNextStartedActivity consumes the intent, so the next call sees only the event's.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Plan trip", ((HTTask) next.getParcelableExtra("task")).getTitle());
        row(days, 2).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("e1", ((HTEvent) next.getParcelableExtra("event")).getIdentifier());
        days.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A second tap collapses the day back to the seven day rows.
        assertEquals(7, days.getAdapter().getItemCount());

        swipe(upcoming, 1);
        assertEquals(View.VISIBLE, upcoming.btnPrev.getVisibility());
        week = shown(upcoming);
        assertEquals(1, week.getIndex());
        assertEquals("1", text(row(list(week), 0), R.id.txtNumTasks));
        swipe(upcoming, 2);
        assertEquals(2, shown(upcoming).getIndex());

        // back to the first week, and no further
        for (int i = 0; i < 3; i++) swipe(upcoming, 0);
        assertEquals(0, shown(upcoming).getIndex());
        assertEquals(View.GONE, upcoming.btnPrev.getVisibility());
    }

    @Test
    public void aWeekFollowsTasksEventsAndCalendarsFromTheBus() throws Exception {
        UpcomingTrackFragment upcoming = openUpcoming();
        RecyclerView days = list(shown(upcoming));
        // Tomorrow is expanded before any write, so a new item for it appears as an extra row.
        days.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The test posts nothing here; the week picks up the task from the database write itself,
        // giving 7 + 1 = 8 rows.
        HTTask trip = task("Plan trip", 1);
        assertEquals(8, days.getAdapter().getItemCount());
        assertEquals("Plan trip", text(row(days, 1), R.id.txtTitle));
        // moved to the day after: it leaves tomorrow for that day
        trip.setDueDate(true, day(2).getTime());
        TaskContract.updateTask(trip, ctx);
        assertEquals(7, days.getAdapter().getItemCount());
        assertEquals("1", text(row(days, 1), R.id.txtNumTasks));
        // Only the message is posted and the row stays in the database, yet day 2 goes back to
        // empty.
        HTApplication.getBus().post(new TaskDeleted(trip));
        assertEquals(View.VISIBLE, row(days, 1).findViewById(R.id.txtEmptyDay).getVisibility());

        HTEvent dentist = event("e1", "Dentist", 1);
        // Tomorrow is still expanded, so the event shows at row 1, right under its day.
        HTApplication.getBus().post(new EventCreated(dentist));
        assertEquals("Dentist", text(row(days, 1), R.id.txtTitle));
        dentist.setTitle("Doctor");
        // The event is updated without a message, and the new title still reaches the row.
        EventContract.updateEvent(dentist, ctx);
        assertEquals("Doctor", text(row(days, 1), R.id.txtTitle));
        HTApplication.getBus().post(new EventDeleted(dentist));
        assertEquals(7, days.getAdapter().getItemCount());
        HTApplication.getBus().post(new EventCreated(dentist));
        // The event is back before its calendar is deleted, so the count of 7 shows that deleting
        // calendar c1 drops that calendar's events too.
        HTApplication.getBus().post(new CalendarDeleted(new HTCalendar("c1", "Work", HTColor.GREEN)));
        assertEquals(7, days.getAdapter().getItemCount());

        // Due in 3 days, i.e. row 2, which the clean-everything message must empty again.
        task("Plan trip", 3);
        HTApplication.getBus().post(new DBInitializer.CleanEverything());
        assertEquals(View.VISIBLE, row(days, 2).findViewById(R.id.txtEmptyDay).getVisibility());
    }

    @Test
    public void aWeekWithoutItsDateALoaderOfAnotherIdAPageOfAnotherKindOrAHostWithoutNavigationFail() throws Exception {
        UpcomingTrackFragment upcoming = openUpcoming();
        UpcomingTrackSingleFragment week = shown(upcoming);
        try {
            // Only the shown week's loader ids are accepted, so id 2 is rejected.
            week.onCreateLoader(2, null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Unsupported loader id: 2", e.getMessage());
        }
        try {
            // A week fragment built without arguments has no date to show and fails in onCreate.
            new UpcomingTrackSingleFragment().onCreate(null);
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("needs a date"));
        }
        try {
            // This fragment has no host activity, so the NavigateTo check fails before any view is
            // built.
            new UpcomingTrackSingleFragment().onCreateView(android.view.LayoutInflater.from(ctx), null, null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Activity containing UpcomingTrackFragment must implement NavigateTo interface", e.getMessage());
        }
        // An adapter whose week factory returns a plain Fragment, to check that getItem rejects
        // pages of another kind.
        UpcomingAdapter other = new UpcomingAdapter(new ViewPager(main), main.getSupportFragmentManager(), new Date(), upcoming) {
            @Override
            protected Fragment createWeekFragment(int newOffset) {
                return new Fragment();
            }
        };
        try {
            other.getItem(0);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The fragment returned by getPage must implement InfiniteFragmentPagerFragment", e.getMessage());
        }
    }
}

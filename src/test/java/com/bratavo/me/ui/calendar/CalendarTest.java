/*
 * Robolectric tests that drive the calendar screen of MainActivity: its three tabs, paging each
 * tab's endless pager by day, week or month, the rows and markers each page shows, and the event
 * screen a row or the add button starts. Every test starts from a fresh database holding calendar
 * "c1", stores its events relative to today, and only then calls openCalendar, so the first load
 * already sees them. The helpers tab, swipe, current and list find the shown page and its
 * RecyclerView, and layout is run again after each change so rows get bound. The later tests post
 * sync messages on the application bus to check that open pages update in place.
 */
package com.bratavo.me.ui.calendar;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavo.me.HTApplication;
import com.bratavo.me.Host;
import com.bratavo.me.R;
import com.bratavo.me.database.DBInitializer;
import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.database.sync.gcm.message.calendar.CalendarDeleted;
import com.bratavo.me.database.sync.gcm.message.calendar.CalendarEdited;
import com.bratavo.me.database.sync.gcm.message.event.EventCreated;
import com.bratavo.me.database.sync.gcm.message.event.EventDeleted;
import com.bratavo.me.model.HTAlarmTime;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTColor;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.ui.calendar.agenda.AgendaFragment;
import com.bratavo.me.ui.calendar.agenda.single.SingleAgendaFragment;
import com.bratavo.me.ui.calendar.month.MonthFragment;
import com.bratavo.me.ui.calendar.month.single.SingleMonthFragment;
import com.bratavo.me.ui.calendar.week.WeekFragment;
import com.bratavo.me.ui.calendar.week.single.SingleWeekFragment;
import com.bratavo.me.ui.event.EventActivity;
import com.bratavo.me.ui.main.MainActivity;
import com.bratavo.me.ui.utils.infinitefragmentviewpager.InfiniteFragmentPagerAdapter;
import com.bratavo.me.utils.AppData;
import com.bratavo.me.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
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
public class CalendarTest {

    private Context ctx;
    /**
     * Set by openCalendar; layout and assertOpensEvent read it, so they only work after
     * openCalendar has run.
     */
    private MainActivity main;

    @Before
    public void storedCalendar() throws Exception {
        // The database is reset before anything is inserted, so each test sees only calendar c1
        // and its own events.
        Host.freshDatabase();
        ctx = RuntimeEnvironment.getApplication();
        CalendarContract.insertCalendar(new HTCalendar("c1", "Work", HTColor.GREEN), ctx);
        // With "calendar" as the default screen, MainActivity puts a CalendarFragment in
        // R.id.content, which openCalendar casts without checking.
        AppData.setDefaultScreen(ctx, "calendar");
    }

    /** An hour-long event at 10:00, days from today. */
    private static HTEvent event(String id, String title, int days) {
        Calendar start = Calendar.getInstance();
        // Days are added to the day of the year, so the year rolls over as needed. For example, -2
        // gives two days ago.
        start.add(Calendar.DAY_OF_YEAR, days);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        // Seconds and milliseconds are cleared so the times compare exactly. Start is 10:00 and
        // end is 3600000 ms later, 11:00, which is the "10:00 - 11:00" the agenda test expects.
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return new HTEvent(0, id, title, start.getTime(), new Date(start.getTimeInMillis() + 3600000), false, "c1",
                "", new HTAlarmTime("0"), "", HTRepeating.NEVER, null, "0");
    }

    private void layout() {
        View root = main.getWindow().getDecorView();
        // Gives the window a fixed 480 by 800 size so pagers and RecyclerViews measure and bind
        // their children; without a layout pass, findViewById and row lookups would find nothing.
        Host.layOut(root, 480, 800);
    }

    private CalendarFragment openCalendar() {
        // setup() takes the activity through create, start and resume, so the content fragment is
        // attached when it is looked up.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        layout();
        return (CalendarFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The tab's pager of pages, once the calendar pager shows that tab. */
    private ViewPager tab(CalendarFragment calendar, int position, Class<?> type, int pagerId) throws Exception {
        ((ViewPager) calendar.getView().findViewById(R.id.pgrCalendar)).setCurrentItem(position, false);
        // A one-element array lets the lambda pass its result out, because captured locals must be
        // effectively final.
        final Fragment[] found = new Fragment[1];
        Host.waitFor(() -> {
            // Layout is redone on each poll so the calendar pager builds the fragment of the
            // chosen tab; the last fragment of the type that has a view wins.
            layout();
            for (Fragment f : calendar.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return (ViewPager) found[0].getView().findViewById(pagerId);
    }

    /** Swipes the page pager one page and lets the swipe settle. */
    private void swipe(ViewPager pager, int page) {
        pager.setCurrentItem(page, false);
        ((ViewPager.OnPageChangeListener) pager.getAdapter()).onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        layout();
    }

    private static Fragment current(ViewPager pager) {
        return ((InfiniteFragmentPagerAdapter) pager.getAdapter()).getCurrentFragment();
    }

    private static RecyclerView list(Fragment page, int id) {
        return (RecyclerView) page.getView().findViewById(id);
    }

    private void assertOpensEvent(View row, String id) {
        // The click must start EventActivity with the clicked event as the "event" parcelable,
        // which is matched by identifier.
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, ((HTEvent) next.getParcelableExtra("event")).getIdentifier());
    }

    @Test
    public void drawerCalendarShowsItsTabsAndTheAddButtonStartsEventCreation() {
        CalendarFragment calendar = openCalendar();
        TabLayout tabs = (TabLayout) calendar.getView().findViewById(R.id.indicator);
        assertEquals(3, tabs.getTabCount());
        // The three tab labels are joined with spaces so one assert checks both their text and
        // their order.
        assertEquals("Agenda Week Month", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        assertEquals(main.getString(R.string.calendar), main.getSupportActionBar().getTitle());

        calendar.getView().findViewById(R.id.fabAdd).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        // With no "event" extra, the started EventActivity is used for creating an event rather
        // than showing one.
        assertTrue(!next.hasExtra("event"));
    }

    @Test
    public void agendaShowsEachDayPagesBothWaysAndOpensAnEvent() throws Exception {
        // Events today, two days ahead and two days back, one per agenda page that the test
        // visits.
        EventContract.insertEvents(Arrays.asList(event("e1", "Dentist", 0), event("e2", "Gym", 2), event("e3", "Lunch", -2)), ctx);
        ViewPager pager = tab(openCalendar(), 0, AgendaFragment.class, R.id.pgrAgenda);
        RecyclerView today = list(current(pager), R.id.rclEvents);
        // Rows come in after the page loads, so the test waits until today's list holds its single
        // event.
        Host.waitFor(() -> today.getAdapter().getItemCount() == 1);
        assertEquals("Dentist", text(row(today, 0), R.id.txtTitle));
        assertEquals("10:00 - 11:00", text(row(today, 0), R.id.txtHour));

        swipe(pager, 2);
        // Two forward swipes move from index 0 to index 2, the day of "Gym".
        swipe(pager, 2);
        SingleAgendaFragment later = (SingleAgendaFragment) current(pager);
        assertEquals(2, later.getIndex());
        Host.waitFor(() -> list(later, R.id.rclEvents).getAdapter().getItemCount() == 1);
        assertEquals("Gym", text(row(list(later, R.id.rclEvents), 0), R.id.txtTitle));

        // Four backward swipes move from index 2 down to -2, the day of "Lunch".
        for (int i = 0; i < 4; i++) swipe(pager, 0);
        SingleAgendaFragment earlier = (SingleAgendaFragment) current(pager);
        assertEquals(-2, earlier.getIndex());
        Host.waitFor(() -> list(earlier, R.id.rclEvents).getAdapter().getItemCount() == 1);
        // A past day's event row shows the "finished" text in txtLeft instead of time left.
        assertEquals(main.getString(R.string.calendar_agenda_finished), text(row(list(earlier, R.id.rclEvents), 0), R.id.txtLeft));
        assertOpensEvent(row(list(earlier, R.id.rclEvents), 0), "e3");
    }

    @Test
    public void weekStartsOnTheSetDayAndPagesByWeek() throws Exception {
        // The week starts on tomorrow's weekday, so this week runs from six days ago to today.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // For example, if today is Wednesday the week starts on Thursday, so the shown week runs
        // from last Thursday to today.
        AppData.setWeekStartsOn(ctx, tomorrow.get(Calendar.DAY_OF_WEEK));
        EventContract.insertEvents(Arrays.asList(event("e1", "Dentist", 0), event("e2", "Gym", 1)), ctx);
        ViewPager pager = tab(openCalendar(), 1, WeekFragment.class, R.id.pgrWeek);

        RecyclerView week = list(current(pager), R.id.rclSingleWeek);
        // Today is the last of the seven rows. The test waits until that row's view type becomes
        // 1; here the day with an event has type 1 and the empty first day has type 2.
        Host.waitFor(() -> week.getAdapter().getItemViewType(6) == 1);
        assertEquals(7, week.getAdapter().getItemCount());
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DAY_OF_YEAR, -6);
        assertEquals(String.valueOf(first.get(Calendar.DAY_OF_MONTH)), text(row(week, 0), R.id.txtDayNumber));
        SimpleDateFormat dayMonth = new SimpleDateFormat("dd MMM");
        // Both ends of the title use "dd MMM" in the default locale: six days ago and today.
        assertEquals(dayMonth.format(first.getTime()) + " - " + dayMonth.format(new Date()),
                ((TextView) current(pager).getView().findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(2, week.getAdapter().getItemViewType(0));
        assertEquals("Dentist", text(row(week, 6), R.id.txtEvent));

        swipe(pager, 2);
        SingleWeekFragment next = (SingleWeekFragment) current(pager);
        // One forward swipe gives the next week, index 1, whose first day is tomorrow and holds
        // "Gym".
        assertEquals(1, next.getIndex());
        RecyclerView nextWeek = list(next, R.id.rclSingleWeek);
        Host.waitFor(() -> nextWeek.getAdapter().getItemViewType(0) == 1);
        assertOpensEvent(row(nextWeek, 0), "e2");
    }

    @Test
    public void monthMarksEventDaysShowsTheTappedDaysEventsAndPagesToOtherMonths() throws Exception {
        Calendar fifteenth = Calendar.getInstance();
        fifteenth.set(Calendar.DAY_OF_MONTH, 15);
        // Days from now to the 15th of this month at the same time of day, rounded so a clock
        // shift or the few milliseconds between the two readings don't change the count. For
        // example, on the 20th this gives -5.
        int toFifteenth = (int) Math.round((fifteenth.getTimeInMillis() - System.currentTimeMillis()) / 86400000.0);
        EventContract.insertEvents(Arrays.asList(event("e1", "Dentist", toFifteenth)), ctx);
        ViewPager pager = tab(openCalendar(), 2, MonthFragment.class, R.id.pgrMonth);
        SingleMonthFragment page = (SingleMonthFragment) current(pager);
        RecyclerView grid = list(page, R.id.rclMonth);

        // The grid starts on the Monday of the month's first week; find the 15th's cell.
        Calendar cell = Calendar.getInstance();
        cell.set(Calendar.DAY_OF_MONTH, 1);
        while (cell.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) cell.add(Calendar.DAY_OF_YEAR, -1);
        int lead = 0;
        // lead counts the days shown before the 1st. For example, a month starting on a Wednesday
        // has lead 2, Monday and Tuesday.
        while (cell.get(Calendar.DAY_OF_MONTH) != 1) { cell.add(Calendar.DAY_OF_YEAR, 1); lead++; }
        int cells = lead + cell.getActualMaximum(Calendar.DAY_OF_MONTH);
        // cells is rounded up to whole weeks; the outer % 7 gives 0 when cells is already a
        // multiple of 7. For example, lead 2 plus 31 days gives 33 cells, rounded up to 35.
        int days = cells + (7 - cells % 7) % 7;
        // The 1st sits at index lead, so the 15th sits 14 cells later.
        int at15 = lead + 14;

        Host.waitFor(() -> ((ViewGroup) row(grid, at15).findViewById(R.id.layMarkers)).getChildAt(0).getVisibility() == View.VISIBLE);
        // The 16th has no event, so its first marker is hidden but keeps its space (INVISIBLE, not
        // GONE).
        assertEquals(View.INVISIBLE, ((ViewGroup) row(grid, at15 + 1).findViewById(R.id.layMarkers)).getChildAt(0).getVisibility());
        assertEquals("15", text(row(grid, at15), R.id.txtDayNumber));

        row(grid, at15).performClick();
        // Tapping a day appends that day's events after the grid, so the single event row sits at
        // index days.
        assertEquals(days + 1, grid.getAdapter().getItemCount());
        assertEquals("Dentist", text(row(grid, days), R.id.txtTitle));
        assertOpensEvent(row(grid, days), "e1");

        swipe(pager, 2);
        // One forward swipe shows the next month, index 1.
        assertEquals(1, ((SingleMonthFragment) current(pager)).getIndex());

        // A day of the month before, in the grid's first week, pages back there. A grid that
        // starts on the 1st has none; after at most two such months comes one that has.
        while (text(row(list(current(pager), R.id.rclMonth), 0), R.id.txtDayNumber).equals("1")) {
            swipe(pager, 2);
        }
        // Cell 0 is then a day of the previous month; tapping it moves the pager back to position
        // 0, the page before the middle one.
        row(list(current(pager), R.id.rclMonth), 0).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    /** How many rows of the list show an event. */
    private static int events(RecyclerView list) {
        int events = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only event rows carry the calendar_color view, so day cells and other rows are not
            // counted.
            if (row(list, i).findViewById(R.id.calendar_color) != null) events++;
        }
        return events;
    }

    private static void assertEvents(int count, RecyclerView... lists) {
        for (RecyclerView list : lists) {
            assertEquals(count, events(list));
        }
    }

    @Test
    public void pagesFollowEventAndCalendarChangesAndCleanEverything() throws Exception {
        EventContract.insertEvents(Arrays.asList(event("e1", "Dentist", 0)), ctx);
        CalendarFragment calendar = openCalendar();
        ((ViewPager) calendar.getView().findViewById(R.id.pgrCalendar)).setOffscreenPageLimit(2);
        RecyclerView agenda = list(current(tab(calendar, 0, AgendaFragment.class, R.id.pgrAgenda)), R.id.rclEvents);
        RecyclerView week = list(current(tab(calendar, 1, WeekFragment.class, R.id.pgrWeek)), R.id.rclSingleWeek);
        // The month page starts with today selected, so its rows list today's events.
        RecyclerView month = list(current(tab(calendar, 2, MonthFragment.class, R.id.pgrMonth)), R.id.rclMonth);
        // All three start with today's single event: the agenda day, the week's today row and the
        // month's selected day.
        Host.waitFor(() -> events(agenda) == 1 && events(week) == 1 && events(month) == 1);

        HTEvent gym = event("e2", "Gym", 0);
        EventContract.insertEvents(Arrays.asList(gym), ctx);
        HTApplication.getBus().post(new EventCreated(gym));
        // The counts are checked with no wait, right after the post.
        assertEvents(2, agenda, week, month);

        gym.setTitle("Swim");
        // No bus message is posted for this update, yet the count stays 2 and the agenda's second
        // row shows the new title.
        EventContract.updateEvent(gym, ctx);
        assertEvents(2, agenda, week, month);
        assertEquals("Swim", text(row(agenda, 1), R.id.txtTitle));

        // Only the message is posted; the row stays in the database, and the pages drop the event
        // anyway.
        HTApplication.getBus().post(new EventDeleted(gym));
        assertEvents(1, agenda, week, month);

        HTApplication.getBus().post(new CalendarEdited(new HTCalendar("c1", "Work", HTColor.ORANGE)));
        // The month's last row is the event row; its color view background must take the
        // calendar's new color.
        GradientDrawable color = (GradientDrawable) row(month, month.getAdapter().getItemCount() - 1).findViewById(R.id.calendar_color).getBackground();
        assertEquals(HTColor.ORANGE.resolveColor(), color.getColor().getDefaultColor());

        HTApplication.getBus().post(new CalendarDeleted(new HTCalendar("c1", "Work", HTColor.ORANGE)));
        // Deleting the calendar drops all of its events from every page.
        assertEvents(0, agenda, week, month);

        HTApplication.getBus().post(new EventCreated(gym));
        assertEvents(1, agenda, week, month);
        HTApplication.getBus().post(new DBInitializer.CleanEverything());
        // CleanEverything empties every page, so the week test below starts from zero events.
        assertEvents(0, agenda, week, month);

        // The week page takes a created event only when it falls in the seven days it shows,
        // which end on the day before the set week start.
        Date today = new Date();
        // lastDay is the number of days from today to the last day of the shown week, so "party"
        // lands on that last day and "trip", 14 days out, falls in a later week.
        long lastDay = TimeUtils.daysBetween(today, TimeUtils.getWeekEndCalendar(AppData.getWeekStartsOn(ctx), today).getTime());
        HTEvent trip = event("e3", "Trip", 14);
        HTEvent party = event("e4", "Party", (int) lastDay);
        EventContract.insertEvents(Arrays.asList(trip, party), ctx);
        HTApplication.getBus().post(new EventCreated(trip));
        HTApplication.getBus().post(new EventCreated(party));
        // Only "party" is in range, so the week shows exactly one event.
        assertEvents(1, week);
    }

    @Test
    public void pagesWithoutTheirDateALoaderOfAnotherIdOrAHostWithoutNavigationFail() {
        Fragment[] pages = {new SingleAgendaFragment(), new SingleWeekFragment(), new SingleMonthFragment()};
        for (Fragment page : pages) {
            try {
                // Pages built with the plain constructor lack their date, and onCreate must fail
                // with a message that points to newInstance().
                page.onCreate(null);
                fail();
            } catch (RuntimeException e) {
                assertTrue(e.getMessage().contains("Use " + page.getClass().getSimpleName() + ".newInstance()"));
            }
            try {
                ((android.support.v4.app.LoaderManager.LoaderCallbacks) page).onCreateLoader(14, null);
                fail();
            } catch (IllegalArgumentException e) {
                assertEquals("Unsupported loader id: 14", e.getMessage());
            }
        }
        try {
            // The fragment is never attached to an activity, so the NavigateTo check in
            // onCreateView fails.
            new CalendarFragment().onCreateView(android.view.LayoutInflater.from(ctx), null, null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Activity containing CalendarFragment must implement NavigateTo interface", e.getMessage());
        }
    }
}

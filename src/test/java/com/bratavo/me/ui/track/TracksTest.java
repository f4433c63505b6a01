/*
 * Tests the tracks screens under Robolectric: the tracks list inside MainActivity,
 * SingleTrackActivity, the fragment for each track type, and the get-it-done loader's filter.
 * Before every test the database is recreated and seeded with an account, two lists (Work and
 * Home) and a calendar "c1". Tracks and tasks are then written through the contract classes,
 * screens are opened over them, and RecyclerViews are laid out at a fixed size so their row views
 * can be read. Several tests change the store after a screen is open and check that the screen
 * follows without being reopened. Host.waitFor covers loads that finish asynchronously.
 */
package com.bratavo.me.ui.track;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bratavo.me.HTApplication;
import com.bratavo.me.Host;
import com.bratavo.me.R;
import com.bratavo.me.database.DBInitializer;
import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.TagContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.contract.TrackContract;
import com.bratavo.me.database.loader.TrackGetItDoneLoader;
import com.bratavo.me.model.HTAlarmTime;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTColor;
import com.bratavo.me.model.HTEnergy;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.model.HTTime;
import com.bratavo.me.model.HTTrack;
import com.bratavo.me.ui.event.EventActivity;
import com.bratavo.me.ui.main.MainActivity;
import com.bratavo.me.ui.task.TaskActivity;
import com.bratavo.me.ui.track.getitdone.GetItDoneTrackFragment;
import com.bratavo.me.ui.track.overview.OverviewTrackFragment;
import com.bratavo.me.ui.track.review.ReviewTrackFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.bratavo.me.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TracksTest {

    /**
     * Set up anew by store() for each test and shared by the helpers below.
     */
    private Application app;
    private Account account;
    private HTList work;
    private HTList home;

    @Before
    public void store() throws Exception {
        Host.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        account = new Account("a@b.c", "com.bratavo.me.account");
        // The account starts with no user data, so "isPremium" is unset until a test writes it.
        AccountManager.get(app).addAccountExplicitly(account, "secret", new Bundle());
        work = new HTList("Work");
        home = new HTList("Home");
        ListContract.insertList(work, app);
        ListContract.insertList(home, app);
        CalendarContract.insertCalendar(new HTCalendar("c1", "Personal", HTColor.getDefault()), app);
    }

    /**
     * Shifts today by offset days, then formats and re-parses the result so it becomes a date at
     * the start of that day; java.sql.Date.valueOf needs a yyyy-mm-dd string and throws otherwise.
     * For example, day(-2) is midnight two days ago.
     */
    private static Date day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        return java.sql.Date.valueOf(TaskContract.formatDate(calendar.getTime()));
    }

    /**
     * Builds an open task in the given list. A null due leaves the task undated, which the
     * get-it-done ordering and filters treat differently from dated tasks.
     */
    private HTTask task(String title, HTList list, Date due) {
        HTTask task = new HTTask(title, false, list.getIdentifier(), "");
        if (due != null) task.setDueDate(true, due);
        return task;
    }

    /**
     * Returns the same task, so a test can keep a reference to what it stored.
     */
    private HTTask stored(HTTask task) {
        TaskContract.createTask(task, app);
        return task;
    }

    /**
     * The empty stack marks a top-level track; callers nest a track with setStack(id).
     */
    private static HTTrack.Builder track(String id, String name, HTTrack.TrackType type) {
        return HTTrack.newBuilder().setId(id).setName(name).setStack("").setType(type);
    }

    /**
     * Removing the item animator lets changes show in the children without waiting for animations.
     * The 800 by 4000 layout is tall enough that every row these tests read is laid out as a
     * child.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView rows = (RecyclerView) activity.findViewById(id);
        rows.setItemAnimator(null);
        Host.layOut(rows, 800, 4000);
        return rows;
    }

    private static List<String> titles(Activity activity, int list) {
        return Host.rowTexts(laidOut(activity, list), R.id.txtTitle);
    }

    /**
     * Idling the main looper runs the work that openTracks posts before the caller asserts on the
     * screen.
     */
    private MainActivity tracksScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openTracks();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * The track travels to the screen as the parcelable extra "track".
     */
    private SingleTrackActivity open(HTTrack track) {
        return Robolectric.buildActivity(SingleTrackActivity.class,
                new Intent(app, SingleTrackActivity.class).putExtra("track", track)).setup().get();
    }

    /**
     * Looks the track up by its s_id column and fails when no row exists. The cursor is returned
     * positioned on that row for TrackContract.fromCursor.
     */
    private android.database.Cursor trackRow(String id) {
        android.database.Cursor cursor = app.getContentResolver().query(TrackContract.trackUri, null, "s_id = ?", new String[]{id}, null);
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    /**
     * Consumes the next intent the activity started and checks which class it targets.
     */
    private void assertStarted(Activity from, Class<?> activity) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tracksListShowsNoticeUnlessPremiumThenStacksAsTitlesAndATapOpensTheTrack() throws Exception {
        TrackContract.createTrack(HTTrack.newBuilder().setId("s1").setName("Focus").setIsStack(true).setPosition(0).build(), app);
        TrackContract.createTrack(track("t1", "Work now", HTTrack.TrackType.GET_IT_DONE).setStack("s1").setPosition(1).build(), app);
        TrackContract.createTrack(track("t2", "Week", HTTrack.TrackType.OVERVIEW).setPosition(2).build(), app);

        MainActivity main = tracksScreen();
        // While the account has no premium flag the not-premium notice shows. Setting the flag
        // only takes effect on a newly built screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layNotPremium).getVisibility());

        AccountManager.get(app).setUserData(account, "isPremium", "true");
        final MainActivity premium = tracksScreen();
        assertEquals(View.GONE, premium.findViewById(R.id.layNotPremium).getVisibility());
        Host.waitFor(() -> titles(premium, R.id.rclTracks).size() == 3);
        // The stack comes first, its nested track follows it, and the top-level track comes last,
        // matching positions 0, 1 and 2.
        assertEquals("[Focus, Work now, Week]", titles(premium, R.id.rclTracks).toString());
        assertEquals(premium.getString(R.string.Tracks), premium.getSupportActionBar().getTitle());

        // Row 1 is the nested "Work now" track, and tapping it must open SingleTrackActivity with
        // that track as the extra.
        laidOut(premium, R.id.rclTracks).getChildAt(1).performClick();
        Intent next = shadowOf(premium).getNextStartedActivity();
        assertEquals(SingleTrackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Work now", ((HTTrack) next.getParcelableExtra("track")).getTitle());
    }

    @Test
    public void tracksListFollowsCreatedDeletedAndCleanEverything() throws Exception {
        AccountManager.get(app).setUserData(account, "isPremium", "true");
        TrackContract.createTrack(track("t1", "Week", HTTrack.TrackType.OVERVIEW).build(), app);
        final MainActivity main = tracksScreen();
        Host.waitFor(() -> titles(main, R.id.rclTracks).size() == 1);

        // Creating and deleting tracks changes the open list directly. A CleanEverything event on
        // the bus must empty the adapter.
        TrackContract.createTrack(track("t2", "Review", HTTrack.TrackType.REVIEW).build(), app);
        assertEquals("[Week, Review]", titles(main, R.id.rclTracks).toString());
        TrackContract.deleteTrack("t1", app);
        assertEquals("[Review]", titles(main, R.id.rclTracks).toString());
        HTApplication.getBus().post(new DBInitializer.CleanEverything());
        assertEquals(0, laidOut(main, R.id.rclTracks).getAdapter().getItemCount());
    }

    @Test
    public void tracksListFollowsCreatedAndDeletedTracksBesideAnExpandedStack() throws Exception {
        AccountManager.get(app).setUserData(account, "isPremium", "true");
        TrackContract.createTrack(HTTrack.newBuilder().setId("s1").setName("Focus").setIsStack(true).setPosition(0).build(), app);
        TrackContract.createTrack(track("t1", "Work now", HTTrack.TrackType.GET_IT_DONE).setStack("s1").setPosition(1).build(), app);
        TrackContract.createTrack(track("t2", "Plan", HTTrack.TrackType.GET_IT_DONE).setStack("s1").setPosition(2).build(), app);
        TrackContract.createTrack(track("t3", "Week", HTTrack.TrackType.OVERVIEW).setPosition(3).build(), app);
        final MainActivity main = tracksScreen();
        Host.waitFor(() -> titles(main, R.id.rclTracks).size() == 4);
        final List<Integer> inserted = new ArrayList<>();
        // Records the start index of every insert notification, to check that a new track is
        // inserted without reloading the whole list.
        laidOut(main, R.id.rclTracks).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { inserted.add(start); }
        });

        TrackContract.createTrack(track("t4", "Review", HTTrack.TrackType.REVIEW).build(), app);
        assertEquals("[Focus, Work now, Plan, Week, Review]", titles(main, R.id.rclTracks).toString());
        // The new top-level track lands after the four existing rows, and it is the only insert
        // reported.
        assertEquals("[4]", inserted.toString());
        TrackContract.deleteTrack("t3", app);
        assertEquals("[Focus, Work now, Plan, Review]", titles(main, R.id.rclTracks).toString());
        // Deleting stack s1 also removes its two nested tracks, leaving only Review.
        TrackContract.deleteTrack("s1", app);
        assertEquals("[Review]", titles(main, R.id.rclTracks).toString());
    }

    @Test
    public void singleTrackIsTitledShowsTheFragmentOfItsTypeAndClosesWhenItIsDeleted() {
        HTTrack review = track("t1", "Last days", HTTrack.TrackType.REVIEW).setPeriod(HTTrack.Period.NEXT_3_DAYS).build();
        TrackContract.createTrack(review, app);
        SingleTrackActivity activity = open(review);
        assertEquals("Last days", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ReviewTrackFragment);

        // Deleting some other track must leave the screen open; deleting the shown track must
        // finish it.
        TrackContract.deleteTrack("other", app);
        assertFalse(activity.isFinishing());
        TrackContract.deleteTrack("t1", app);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screensRefuseAHostWithoutNavigateToAndAFragmentWithoutTrack() {
        GetItDoneTrackFragment noTrack = new GetItDoneTrackFragment();
        noTrack.setArguments(new Bundle());
        // Three refused cases: the tracks list and an overview fragment hosted by a plain
        // activity, and a get-it-done fragment whose arguments hold no track.
        Fragment[] refused = {TracksFragment.newInstance(),
                OverviewTrackFragment.newInstance(track("t1", "Week", HTTrack.TrackType.OVERVIEW).build()), noTrack};
        for (Fragment fragment : refused) {
            // Each fragment gets its own plain activity. The RuntimeException thrown on commit
            // must name the fragment's class.
            AppCompatActivity plain = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            try {
                plain.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
                fail(fragment.getClass().getSimpleName());
            } catch (RuntimeException expected) {
                assertTrue(expected.getMessage().contains(fragment.getClass().getSimpleName()));
            }
        }
    }

    @Test
    public void getItDoneShowsTheTrackListsOpenTasksDatedFirstWithDueLabelsAndATapOpensOne() throws Exception {
        // Six tasks: two dated open Work tasks, two undated Work tasks at positions 2 and 0, a
        // done Work task, and a Home task. Only the four open Work tasks may appear.
        HTTask overdue = stored(task("Overdue", work, day(-2)));
        stored(task("Later", work, day(10)));
        HTTask undatedB = task("Undated b", work, null);
        undatedB.setPosition(2);
        stored(undatedB);
        HTTask undatedA = task("Undated a", work, null);
        undatedA.setPosition(0);
        stored(undatedA);
        HTTask done = task("Done", work, day(0));
        done.markDone();
        stored(done);
        stored(task("Elsewhere", home, day(0)));

        HTTrack track = track("t1", "Work", HTTrack.TrackType.GET_IT_DONE).addList(work.getIdentifier()).build();
        TrackContract.createTrack(track, app);
        final SingleTrackActivity activity = open(track);
        Host.waitFor(() -> titles(activity, R.id.rclTrack).size() == 4);
        // Dated tasks come first in due order (-2 days, then +10), then undated ones by position
        // (0 before 2).
        assertEquals("[Overdue, Later, Undated a, Undated b]", titles(activity, R.id.rclTrack).toString());

        RecyclerView rows = laidOut(activity, R.id.rclTrack);
        // A task due two days ago reads "2 days overdue", and one due in ten days reads "Due in 1
        // week". An undated row hides its due label.
        assertEquals("2 days overdue", text(rows.getChildAt(0), R.id.txtDueDate));
        assertEquals("Due in 1 week", text(rows.getChildAt(1), R.id.txtDueDate));
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.txtDueDate).getVisibility());
        assertEquals("Work", text(rows.getChildAt(0), R.id.txtListName));

        rows.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void getItDoneKeepsOnlyTasksWithTheTrackTagStarredAndDueInItsRange() {
        TagContract.insertTag(new HTTag("g1", "urgent"), app);
        HTTask in = task("In", work, day(3));
        HTTask unstarred = task("Unstarred", work, day(3));
        HTTask untagged = task("Untagged", work, day(3));
        HTTask far = task("Far", work, day(10));
        HTTask undated = task("Undated", work, null);
        // Every task but Unstarred is flagged, and every task but Untagged carries tag g1. Each of
        // the other four then fails exactly one rule (starred, tagged, due within seven days,
        // dated), except In, which meets them all.
        for (HTTask task : new HTTask[]{in, unstarred, untagged, far, undated}) {
            task.setFlagged(task != unstarred);
            if (task != untagged) task.addTag(new HTTag("g1", "urgent"));
            stored(task);
        }
        HTTrack.Builder urgent = track("t1", "Urgent", HTTrack.TrackType.GET_IT_DONE).setAllLists(true)
                .setStarred(true).setDueDate(HTTrack.DueDateValues.NEXT_7_DAYS);
        TrackContract.createTrack(urgent.addTag("g1").build(), app);

        // as the tracks list passes it: the tag link is read from the store
        List<HTTask> tasks = new TrackGetItDoneLoader(TrackContract.fromCursor(trackRow("t1")), app).load();
        assertEquals(1, tasks.size());
        assertEquals("In", tasks.get(0).getTitle());
    }

    @Test
    public void overviewShowsItsDaysWithCountsAndAnExpandedDayOpensItsTaskAndEvent() throws Exception {
        HTTask due = task("Call", work, day(1));
        due.setFlagged(true);
        stored(due);
        // The event starts at 10:00 tomorrow and lasts 90 × 60000 ms, that is 90 minutes, which
        // the day row shows as 1.5 hours.
        Calendar start = Calendar.getInstance();
        start.setTime(day(1));
        start.set(Calendar.HOUR_OF_DAY, 10);
        HTEvent event = new HTEvent(0, "e1", "Dentist", start.getTime(), new Date(start.getTimeInMillis() + 90 * 60000),
                false, "c1", "", new HTAlarmTime(""), "", HTRepeating.NEVER, null, "0");
        EventContract.insertEvents(Collections.singletonList(event), app);

        HTTrack track = track("t1", "Next days", HTTrack.TrackType.OVERVIEW).setPeriod(HTTrack.Period.NEXT_3_DAYS)
                .setContent(HTTrack.Content.TASKS_EVENTS).addList(work.getIdentifier()).addCalendar("c1").build();
        TrackContract.createTrack(track, app);
        final SingleTrackActivity activity = open(track);
        // A three-day period gives three day rows, and the first holds tomorrow's task and event.
        Host.waitFor(() -> laidOut(activity, R.id.rclOverview).getChildCount() == 3);

        RecyclerView rows = laidOut(activity, R.id.rclOverview);
        View tomorrow = rows.getChildAt(0);
        assertEquals("1", text(tomorrow, R.id.txtNumTasks));
        assertEquals("1", text(tomorrow, R.id.txtNumFavs));
        assertEquals("1.5", text(tomorrow, R.id.txtNumHours));
        // The second day has no items, so its empty-day label shows.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.txtEmptyDay).getVisibility());

        tomorrow.performClick();
        // Expanding tomorrow inserts its task and then its event under it, giving five children:
        // day, task, event, and the two other days.
        assertEquals(5, laidOut(activity, R.id.rclOverview).getChildCount());
        rows = laidOut(activity, R.id.rclOverview);
        assertEquals("Call", text(rows.getChildAt(1), R.id.txtTitle));
        assertEquals("Dentist", text(rows.getChildAt(2), R.id.txtTitle));
        assertEquals("10:00", text(rows.getChildAt(2), R.id.txtHour));
        rows.getChildAt(1).performClick();
        assertStarted(activity, TaskActivity.class);
        rows.getChildAt(2).performClick();
        assertStarted(activity, EventActivity.class);
    }

    @Test
    public void reviewShowsPastDaysWithCountsAndExpandedRowsTellDoneAndOverdue() throws Exception {
        // Filed was due two days ago and done yesterday; Missed was due yesterday and is not done.
        stored(new HTTask("f1", "Filed", 0, true, day(-2), HTEnergy.ZERO, HTTime.ZERO, HTRepeating.NEVER, null, null,
                false, "", "0", true, day(-1), false, null, work.getIdentifier(), "", 0, true, "0", HTItem.Action.TO_CREATE));
        stored(task("Missed", work, day(-1)));

        // The review period yields three day rows. Row 0 has nothing, row 1 is yesterday, and row
        // 2 holds Filed's due day.
        HTTrack track = track("t1", "Last days", HTTrack.TrackType.REVIEW).setPeriod(HTTrack.Period.NEXT_3_DAYS).build();
        TrackContract.createTrack(track, app);
        final SingleTrackActivity activity = open(track);
        Host.waitFor(() -> laidOut(activity, R.id.rclTrack).getChildCount() == 3);

        RecyclerView rows = laidOut(activity, R.id.rclTrack);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.txtEmptyDay).getVisibility());
        View yesterday = rows.getChildAt(1);
        // Yesterday counts one done task (Filed was completed then) and one overdue task (Missed
        // was due then and is still open).
        assertEquals("1", text(yesterday, R.id.txtNumDone));
        assertEquals("1", text(yesterday, R.id.txtNumOverdue));

        rows.getChildAt(2).performClick();
        rows = laidOut(activity, R.id.rclTrack);
        // Expanding row 2 puts Filed right under it at index 3. It was done one day after its due
        // date, hence "Done 1 days overdue".
        View filed = rows.getChildAt(3);
        assertEquals("Filed", text(filed, R.id.txtTitle));
        assertEquals("Done 1 days overdue", text(filed, R.id.txtDueDate));
        assertEquals(R.drawable.ic_track_review_undone_24dp, shadowOf(((ImageView) filed.findViewById(R.id.imgStatus)).getDrawable()).getCreatedFromResId());

        rows.getChildAt(1).performClick();
        rows = laidOut(activity, R.id.rclTrack);
        // With both days expanded there are six children: the empty row, yesterday, its two tasks,
        // row 2 and Filed. Yesterday's two tasks may come in either order, so Missed is searched
        // for at index 2 or 3.
        assertEquals(6, rows.getChildCount());
        View missed = null;
        for (int i = 2; i <= 3; i++) {
            if ("Missed".equals(text(rows.getChildAt(i), R.id.txtTitle))) missed = rows.getChildAt(i);
        }
        assertEquals(activity.getString(R.string.track_review_overdue_undone), text(missed, R.id.txtDueDate));
        missed.performClick();
        assertStarted(activity, TaskActivity.class);
    }
}

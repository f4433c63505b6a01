/*
 * Runs the app's blocking first-download fetches under Robolectric against StubServer, then checks
 * what each callback received and what was posted on the application bus. The test object
 * subscribes itself in setUp and records every PageInfo and TokenExpired in posted, so tests can
 * count progress steps and token failures. fetchEverything calls the fetches in a fixed order, and
 * the tests read the gathered results by position in that order. Tests that add an interceptor to
 * the shared HTApi client clear it in a finally block, so the interceptor does not outlive the
 * test.
 */
package com.bratavo.me.api;

import android.content.Context;

import com.bratavo.me.HTApplication;
import com.bratavo.me.Host;
import com.bratavo.me.api.calendar.Calendar;
import com.bratavo.me.api.counter.CounterPages;
import com.bratavo.me.api.event.Event;
import com.bratavo.me.api.list.List;
import com.bratavo.me.api.preferences.Preferences;
import com.bratavo.me.api.tag.Tag;
import com.bratavo.me.api.task.Task;
import com.bratavo.me.api.track.Track;
import com.bratavo.me.api.user.Register;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.model.HTTrack;
import com.bratavo.me.utils.AppData;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The blocking fetches of the first download (DBInitializer's order) against the server stand-in,
 * for a user registered through api/user/Register.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HTApplication.class)
public class ApiFetchTest {

    /**
     * Robolectric's application context; the Preferences load and the AppData getters both go
     * through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Bus messages in arrival order. The full download expects 7 PageInfo entries, and the
     * expired-token test expects a single TokenExpired.
     */
    private final java.util.List<Object> posted = new ArrayList<>();

    /**
     * Otto calls this for each PageInfo posted while the test is registered; each one counts as
     * one progress step of the download.
     */
    @Subscribe
    public void onPageInfo(PageInfo pageInfo) {
        posted.add(pageInfo);
    }

    /**
     * Recorded so that a test can see an expired token reported on the bus even when the fetch
     * callback never runs.
     */
    @Subscribe
    public void onTokenExpired(HTApplication.TokenExpired expired) {
        posted.add(expired);
    }

    /**
     * The server is started and reset before the bus registration, so only posts made during the
     * test itself land in posted.
     */
    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        HTApplication.getBus().register(this);
    }

    @After
    public void tearDown() {
        // Without this, the finished test instance would stay subscribed and keep adding to its
        // own list.
        HTApplication.getBus().unregister(this);
    }

    /** The blocking fetches of the first download, in its order; each callback's result goes to got. */
    private static void fetchEverything(final java.util.List<Object> got) {
        // With every fetch succeeding, got's slots follow this call order: 0 tags, 1 lists, 2
        // calendars, 3 events, 4 tasks, 5 tracks. An error callback puts the deleted id in that
        // slot instead.
        Tag.getInstance().fetchAllSync(got::add);
        // Each callback adds exactly one object per call, either the loaded list or the error's
        // id, so got.size() counts callback calls.
        List.getInstance().fetchAllSync(new ApiCallback.List() {
            @Override public void onListsLoaded(ArrayList<HTList> lists) { got.add(lists); }
            @Override public void onListError(String deletedId) { got.add(deletedId); }
        });
        Calendar.getInstance().fetchCalendarsSync(new ApiCallback.Calendar() {
            @Override public void onCalendarsLoaded(ArrayList<HTCalendar> calendars) { got.add(calendars); }
            @Override public void onCalendarError(String deletedId) { got.add(deletedId); }
        });
        Event.getInstance().fetchEventsSync(new ApiCallback.Event() {
            @Override public void onEventsLoaded(ArrayList<HTEvent> events) { got.add(events); }
            @Override public void onEventError(String deletedId) { got.add(deletedId); }
        });
        Task.getInstance().fetchAllSync(new ApiCallback.Task() {
            @Override public void onTasksLoaded(ArrayList<HTTask> tasks) { got.add(tasks); }
            @Override public void onTaskError(String deletedId) { got.add(deletedId); }
        });
        Track.getInstance().loadAllBlocking(got::add);
    }

    @Test
    public void firstDownloadBringsBackWhatTheServerHolds() throws Exception {
        Host.signIn("ann@example.com");
        final boolean[] saved = new boolean[1];
        // The callback flips saved, which shows that loadSync reached it before returning.
        Preferences.getInstance().loadSync(context, () -> saved[0] = true);
        assertTrue(saved[0]);
        assertEquals("24h", AppData.getTimeFormat(context));
        assertEquals(2, AppData.getWeekStartsOn(context));

        // Items made through the app's own upload calls; 21 tasks take two pages.
        String inbox = AppData.getDefaultList(context);
        Tag.getInstance().postSync(new HTTag("work"));
        for (int i = 0; i < 21; i++) {
            // Every task goes to the default list, which the list and task checks below compare
            // against.
            Task.getInstance().postSync(new HTTask("Task " + i, false, inbox, ""));
        }
        HTEvent dentist = new HTEvent();
        dentist.setTitle("Dentist");
        Event.getInstance().createEventSync(dentist, new ArrayList<HTEvent>());

        // The page total is read before fetching, so it can be set against the progress steps
        // counted at the end.
        CounterPages.getInstance().fetchPages();
        // event, alltask (2), calendar, track (counted twice), list
        assertEquals(7, CounterPages.getInstance().getTotalPages());

        final java.util.List<Object> got = new ArrayList<>();
        fetchEverything(got);
        // Six entries mean each fetch called back exactly once, even though the tasks span two
        // pages.
        assertEquals(6, got.size());

        // These casts depend on the order in fetchEverything; a String from an error callback in
        // any slot would make the cast throw ClassCastException.
        HTTag tag = ((ArrayList<HTTag>) got.get(0)).get(0);
        assertEquals("work", tag.getName());
        // The assertion fails if the fetched tag still carries an id with the tmp_ prefix.
        assertFalse(tag.getIdentifier().startsWith("tmp_"));
        HTList list = ((ArrayList<HTList>) got.get(1)).get(0);
        assertEquals(inbox, list.getIdentifier());
        assertEquals("inbox", list.getIcon());
        HTCalendar calendar = ((ArrayList<HTCalendar>) got.get(2)).get(0);
        // The event was created without a calendar, yet it comes back filed under the default
        // calendar recorded in AppData.
        assertEquals(AppData.getDefaultCalendar(context), calendar.getIdentifier());
        HTEvent event = ((ArrayList<HTEvent>) got.get(3)).get(0);
        assertEquals("Dentist", event.getTitle());
        assertEquals(calendar.getIdentifier(), event.getCalendarId());
        ArrayList<HTTask> tasks = (ArrayList<HTTask>) got.get(4);
        // All 21 tasks arrive from the two pages, and index 20 holds "Task 20", so the order
        // survives the page boundary.
        assertEquals(21, tasks.size());
        assertEquals(inbox, tasks.get(20).getLabel());
        assertEquals("Task 20", tasks.get(20).getTitle());
        HTTrack track = ((ArrayList<HTTrack>) got.get(5)).get(0);
        assertEquals("Overview", track.getTitle());
        // "all" in the lists array sets the all-lists flag only; the calendar is named
        assertTrue(track.isShowDone());
        assertFalse(track.isShowEmpty());
        // one progress step per page: tag, list, calendar, event, 2 task pages, track
        assertEquals(7, posted.size());
    }

    @Test
    public void eachFetchOfTheFirstDownloadHandsOverWhatItGatheredWhenTheNetworkIsLost() throws Exception {
        Host.signIn("cy@example.com");
        // A first load before the interceptor is added, so AppData.getDefaultList gives the tasks
        // below the list from that load.
        Preferences.getInstance().loadSync(context, () -> { });
        for (int i = 0; i < 21; i++) {
            Task.getInstance().postSync(new HTTask("Task " + i, false, AppData.getDefaultList(context), ""));
        }
        // The network goes after the first page of tasks.
        HTApi.getClient().interceptors().add(chain -> {
            // Only requests for the first alltasks page pass. Every other request fails with
            // IOException, including preferences, tags, lists and the second task page.
            String url = chain.request().urlString();
            if (url.contains("/alltasks") && url.contains("page=0")) return chain.proceed(chain.request());
            throw new IOException("network lost");
        });
        try {
            final java.util.List<Object> got = new ArrayList<>();
            Preferences.getInstance().loadSync(context, () -> got.add("saved"));
            fetchEverything(got);
            // Seven entries are "saved" from the failed preferences load plus one callback from
            // each of the six fetches, so every call still reports back after an IOException.
            assertEquals(7, got.size());
            assertEquals("saved", got.get(0));
            // The task slot moves to index 5 because "saved" comes first. The 20 tasks are the
            // first page, so 21 posted minus the 1 lost with page two.
            assertEquals(20, ((ArrayList<HTTask>) got.get(5)).size());
        } finally {
            // The interceptor sits on the shared client, so it is removed even when an assertion
            // above fails.
            HTApi.getClient().interceptors().clear();
        }
    }

    @Test
    public void aTimeFormatCodeTheAppDoesNotKnowLeavesTheOtherPreferencesApplied() throws Exception {
        Host.signIn("dee@example.com");
        // Every request gets this canned body. The test expects the app not to recognise the value
        // 2 in timeformat, while the other two fields must still be stored.
        HTApi.getClient().interceptors().add(chain -> new Response.Builder().request(chain.request())
                .protocol(Protocol.HTTP_1_1).code(200).body(ResponseBody.create(MediaType.parse("application/json"),
                        "{\"status\":\"OK\",\"timeformat\":2,\"deflistPref\":\"l1\",\"weekStart\":1}")).build());
        try {
            final boolean[] saved = new boolean[1];
            Preferences.getInstance().loadSync(context, () -> saved[0] = true);
            assertTrue(saved[0]);
            // "24h" is expected although the body sent 2, so the unrecognised code does not
            // replace the format, while the default list and week start are taken from the body.
            assertEquals("24h", AppData.getTimeFormat(context));
            assertEquals("l1", AppData.getDefaultList(context));
            assertEquals(1, AppData.getWeekStartsOn(context));
        } finally {
            HTApi.getClient().interceptors().clear();
        }
    }

    @Test
    public void expiredTokenPostsTokenExpiredAndEndsFetchWithoutCallback() throws Exception {
        // Preferences are cleared first, so the empty default list checked below can only mean no
        // load was applied.
        AppData.clearPreferences(context);
        Host.signIn("bob@example.com");
        StubServer.expireToken("bob@example.com");

        final java.util.List<Object> got = new ArrayList<>();
        // The tag fetch hands nothing to its callback; the failure shows up only as a single
        // TokenExpired on the bus.
        Tag.getInstance().fetchAllSync(got::add);
        assertTrue(got.isEmpty());
        assertEquals(1, posted.size());
        assertTrue(posted.get(0) instanceof HTApplication.TokenExpired);

        // The preferences callback fires anyway, so the first download goes on.
        Preferences.getInstance().loadSync(context, () -> got.add("saved"));
        assertEquals(1, got.size());
        // The default list stays empty because the preferences were cleared and this load ran with
        // an expired token.
        assertEquals("", AppData.getDefaultList(context));

        CounterPages.getInstance().fetchPages();
        // fetchPages still returns under the expired token, and the total it then reports is -6.
        assertEquals(-6, CounterPages.getInstance().getTotalPages());
    }
}

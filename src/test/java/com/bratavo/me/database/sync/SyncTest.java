/*
 * Drives the app's sync adapter, push receiver and menu actions under Robolectric against
 * StubServer, then checks both the local provider rows and what the server holds. Local changes
 * are made through the contracts and request a sync. requestedSync reads the extras of the last
 * request, and sync runs HTSyncAdapter.onPerformSync with them on a freshly acquired provider
 * client, as the framework would. column and count query the provider, onServer looks up an item
 * in a server collection by its $id, and push starts SyncGcmListenerService and then runs the
 * started services. Each test begins with a fresh database, a reset server and a signed-in user,
 * and is subscribed to the bus only while it runs.
 */
package com.bratavo.me.database.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.bratavo.me.HTApplication;
import com.bratavo.me.Host;
import com.bratavo.me.R;
import com.bratavo.me.alarm.ScheduleTodayAndTomorrowAlarms;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.api.event.Event;
import com.bratavo.me.api.list.List;
import com.bratavo.me.api.task.Task;
import com.bratavo.me.database.DBInitializer;
import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.TagContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.loader.FullEventLoader;
import com.bratavo.me.database.loader.FullTaskLoader;
import com.bratavo.me.database.sync.gcm.SyncGcmListenerService;
import com.bratavo.me.database.sync.gcm.message.calendar.CalendarDeleted;
import com.bratavo.me.database.sync.gcm.message.list.ListCreated;
import com.bratavo.me.model.HTAlarmTime;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTColor;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTNote;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.model.HTUser;
import com.bratavo.me.notifications.ScheduledNotification;
import com.bratavo.me.ui.login.LoginActivity;
import com.bratavo.me.ui.main.MainActivity;
import com.bratavo.me.utils.AppData;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploads, manual sync, pushes, an expired token and log-out against the server stand-in. The
 * sync adapter is driven as the framework would drive it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HTApplication.class)
public class SyncTest {

    /**
     * Used both to acquire the provider client and to look up the requested sync's status, so the
     * two must name the same provider.
     */
    private static final String AUTHORITY = "com.bratavo.me.provider";
    /**
     * Every test signs in as this user; the account built from it is the one that syncs are
     * requested and run for.
     */
    private static final String EMAIL = "sync@example.com";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = ctx.getContentResolver();
    /**
     * ListCreated and CalendarDeleted messages in arrival order. The push test expects exactly
     * two.
     */
    private final java.util.List<Object> posted = new ArrayList<>();
    /**
     * Built by hand with the app's account type; ShadowContentResolver records requested syncs
     * under this account and AUTHORITY.
     */
    private Account account;
    /**
     * Supplies the id and token that onServer puts in its query string.
     */
    private HTUser user;

    @Subscribe
    public void onListCreated(ListCreated message) {
        posted.add(message);
    }

    @Subscribe
    public void onCalendarDeleted(CalendarDeleted message) {
        posted.add(message);
    }

    @Before
    public void signedIn() throws Exception {
        Host.freshDatabase();
        StubServer.start();
        StubServer.reset();
        user = Host.signIn(EMAIL);
        account = new Account(EMAIL, "com.bratavo.me.account");
        HTApplication.getBus().register(this);
    }

    @After
    public void tearDown() {
        HTApplication.getBus().unregister(this);
    }

    /**
     * Runs one sync pass on the test thread and returns its SyncResult, so a test can read stats
     * such as numAuthExceptions. The client is released once the pass ends.
     */
    private SyncResult sync(Bundle extras) {
        SyncResult result = new SyncResult();
        ContentProviderClient client = cr.acquireContentProviderClient(AUTHORITY);
        new HTSyncAdapter(ctx, true).onPerformSync(account, extras, AUTHORITY, client, result);
        client.release();
        return result;
    }

    /** The extras of the sync the app last asked the framework for. */
    private Bundle requestedSync() {
        // Only the latest request is kept, so a test must read it straight after the change it
        // belongs to. That is why listSync is read before the task is created.
        return ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras;
    }

    /**
     * Returns the named column of the first matching row as a string, or null when nothing
     * matches. With several matches only the first counts, so callers select by a unique title or
     * id.
     */
    private String column(Uri uri, String column, String selection, String... args) {
        Cursor cursor = cr.query(uri, null, selection, args, null);
        String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : null;
        cursor.close();
        return value;
    }

    /**
     * Counts matching rows; a null selection counts the whole table.
     */
    private int count(Uri uri, String selection, String... args) {
        Cursor cursor = cr.query(uri, null, selection, args, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /** The item the server holds under this id, null if none. */
    private JSONObject onServer(String path, String id) throws Exception {
        // The query string carries only credentials, so the whole collection comes back and is
        // scanned below.
        String url = ctx.getString(R.string.api_base_url) + "/" + path + "?id=" + user.getId() + "&token=" + user.getToken();
        JSONArray data = new JSONObject(HTApi.getClient().newCall(new Request.Builder().url(url).build())
                .execute().body().string()).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            // Items are matched on the nested _id.$id value, the shape the server uses for ids.
            if (data.getJSONObject(i).getJSONObject("_id").getString("$id").equals(id)) return data.getJSONObject(i);
        }
        // Tests check for this null to confirm a delete reached the server.
        return null;
    }

    private static java.util.List<String> names(java.util.List<HTTag> tags) {
        java.util.List<String> names = new ArrayList<>();
        for (HTTag tag : tags) names.add(tag.getName());
        return names;
    }

    private void push(int type, String message) throws Exception {
        Intent intent = new Intent(ctx, SyncGcmListenerService.class);
        // The type goes in as a string extra, and runStartedServices lets the service handle the
        // intent before the caller's assertions run.
        intent.putExtra("type", String.valueOf(type));
        intent.putExtra("message", message);
        ctx.startService(intent);
        Host.runStartedServices();
    }

    @Test
    public void localChangesGoUpAndTakeTheServerIds() throws Exception {
        // each change runs the sync its content observer asks for, the list's before its task's
        HTList list = new HTList("Groceries");
        // createList writes the row with TO_CREATE, while the list object keeps its temporary id.
        ListContract.createList(list, ctx);
        // Read straight away, because the task's request on the next line replaces the recorded
        // extras.
        Bundle listSync = requestedSync();
        TaskContract.createTask(new HTTask("Milk", false, list.getIdentifier(), ""), ctx);
        Bundle taskSync = requestedSync();
        sync(listSync);
        sync(taskSync);
        HTTag tag = new HTTag("home");
        // The action is set on the object before insertTag, so the upload depends on the tag
        // carrying TO_CREATE itself.
        tag.setAction(HTItem.Action.TO_CREATE);
        TagContract.insertTag(tag, ctx);
        sync(requestedSync());
        HTEvent event = new HTEvent();
        event.setTitle("Dentist");
        EventContract.createEvent(event, ctx);
        sync(requestedSync());

        // each row now holds the server's id, and the task follows its list to the new id
        String listId = column(ListContract.listUri, "s_id", "description = ?", "Groceries");
        String taskId = column(TaskContract.taskUri, "s_id", "title = ?", "Milk");
        // The server's copy of the task names the list's server id, not the temporary id the task
        // was created with.
        assertEquals(listId, onServer("alltasks", taskId).getString("list"));
        assertEquals(listId, column(TaskContract.taskUri, "list_id", "title = ?", "Milk"));
        assertEquals("Groceries", onServer("list", listId).getString("description"));
        // A null selection works here because this test stores only one tag and one event.
        assertEquals("home", onServer("tag", column(TagContract.tagUri, "s_id", null)).getString("description"));
        assertEquals("Dentist", onServer("event", column(EventContract.eventUri, "s_id", null)).getString("title"));

        // an update updates the list on the server, a delete deletes it
        ListContract.updateList(new HTList(listId, "Food", 3, false, false, "", false, "", false), ctx);
        sync(requestedSync());
        assertEquals("Food", onServer("list", listId).getString("description"));
        // The row is marked TO_DELETE directly through the provider. After the sync, the list must
        // be gone from the server and its local row gone too.
        ContentValues toDelete = new ContentValues();
        toDelete.put("syncAction", HTItem.Action.TO_DELETE.getValue());
        cr.update(Uri.withAppendedPath(ListContract.listUri, listId), toDelete, null, null);
        sync(requestedSync());
        assertNull(onServer("list", listId));
        assertEquals(0, count(ListContract.listUri, "s_id = ?", listId));
    }

    @Test
    public void theReminderOfAnEventMadeHereShowsItOnceItHasTheServersId() throws Exception {
        HTEvent event = new HTEvent();
        event.setTitle("Dentist");
        // A start three hours ahead (3 * 3600000 ms) keeps the event inside the range that
        // scheduleAlarms covers.
        event.setStartDate(new Date(System.currentTimeMillis() + 3 * 3600000L));
        event.setEndDate(new Date(System.currentTimeMillis() + 4 * 3600000L));
        event.setAlarm(new HTAlarmTime("015"));
        EventContract.createEvent(event, ctx);
        ScheduleTodayAndTomorrowAlarms.scheduleAlarms(ctx);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // One alarm is scheduled while the event still has its local id.
        Host.waitFor(() -> alarms.getScheduledAlarms().size() == 1);

        sync(requestedSync());
        String serverId = column(EventContract.eventUri, "s_id", null);
        // The wait ends only when there is still a single alarm and its intent carries the server
        // id, so the alarm was moved to the new id, not added again.
        Host.waitFor(() -> alarms.getScheduledAlarms().size() == 1 && serverId.equals(
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("event_id")));
        // Delivering the saved intent by hand plays the alarm firing; the notification it shows
        // must find the event under its new id.
        new ScheduledNotification().onReceive(ctx, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        Notification shown = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Dentist", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aTasksNoteAndTagNameAndAnEventsTagNameStayWithThemUnderTheServersIds() throws Exception {
        HTTask task = new HTTask("Milk", false, "", "");
        // The note is tied to the task through task.getId(), which at this point is the local id.
        task.setNote(new HTNote("Brand", "the organic one", new java.sql.Date(System.currentTimeMillis()), task.getId()));
        task.addTag(new HTTag("errands"));
        TaskContract.createTask(task, ctx);
        HTEvent event = new HTEvent();
        event.setTitle("Dentist");
        event.addTag(new HTTag("health"));
        EventContract.createEvent(event, ctx);

        // requestSync records the extras that requestedSync reads on the next line.
        HTSyncAdapter.requestSync(account, HTApplication.getBus());
        sync(requestedSync());

        String taskId = column(TaskContract.taskUri, "s_id", "title = ?", "Milk");
        // The loader is given the server id, so the note and tags are found only if they moved
        // with the task.
        HTTask shown = new FullTaskLoader(taskId, ctx).load();
        assertEquals("Brand", shown.getNote().getTitle());
        assertEquals(Arrays.asList("errands"), names(shown.getTags()));
        JSONObject sent = onServer("alltasks", taskId);
        assertEquals("the organic one", sent.getJSONObject("note").getString("description"));
        assertEquals("errands", sent.getJSONArray("tags").getJSONObject(0).getString("description"));
        String eventId = column(EventContract.eventUri, "s_id", "title = ?", "Dentist");
        assertEquals(Arrays.asList("health"), names(new FullEventLoader(eventId, ctx).load().getTags()));

        // a later log-in downloads them again
        DBInitializer.start(AccountManager.get(ctx), account, ctx, null, HTApplication.getBus());
        shown = new FullTaskLoader(taskId, ctx).load();
        assertEquals("Brand", shown.getNote().getTitle());
        assertEquals(Arrays.asList("errands"), names(shown.getTags()));
    }

    @Test
    public void aDownloadWithNoDefaultCalendarTakesTheFirstCalendarItStores() throws Exception {
        // the server names no default calendar, and its first calendar has no color
        HTApi.getClient().interceptors().add(chain -> {
            String url = chain.request().urlString();
            String body = url.contains("/preferences?") ? "{\"status\":\"OK\"}"
                    : url.contains("/calendar?") ? "{\"status\":\"OK\",\"more\":0,\"data\":["
                    + "{\"_id\":{\"$id\":\"c0\"},\"description\":\"Old\"},"
                    + "{\"_id\":{\"$id\":\"c1\"},\"description\":\"Work\",\"icon\":2}]}" : null;
            if (body == null) return chain.proceed(chain.request());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        });
        try {
            DBInitializer.start(AccountManager.get(ctx), account, ctx, null, HTApplication.getBus());
        } finally {
            HTApi.getClient().interceptors().clear();
        }
        // c1 is expected although c0 is listed first, so c0 is not the first calendar stored.
        assertEquals("c1", AppData.getDefaultCalendar(ctx));
    }

    @Test
    public void aRepeatingTaskOrEventMadeHereGetsItsOccurrencesFromTheServer() throws Exception {
        HTTask task = new HTTask("Water plants", false, "", "");
        task.setRepeating(HTRepeating.EVERY_DAY);
        task.setStartDate(new Date());
        TaskContract.createTask(task, ctx);
        HTEvent event = new HTEvent();
        event.setTitle("Standup");
        event.setRepeating(HTRepeating.EVERY_WEEK);
        // The repeat ends three weeks out (21 * 86400000 ms), which leaves room for weekly
        // occurrences.
        event.setRepeatUntil(new Date(System.currentTimeMillis() + 21 * 86400000L));
        EventContract.createEvent(event, ctx);

        // createSyncBundle(0) builds the extras directly instead of reading a requested sync.
        sync(HTSyncAdapter.createSyncBundle(0));

        // father_repeating_task = '0' picks the parent row. Occurrences hold the parent's server
        // id in that column, so a count above 0 means they arrived under the new id.
        String taskId = column(TaskContract.taskUri, "s_id", "title = ? AND father_repeating_task = '0'", "Water plants");
        assertTrue(count(TaskContract.taskUri, "father_repeating_task = ?", taskId) > 0);
        String eventId = column(EventContract.eventUri, "s_id", "title = ? AND repeatingEvent = '0'", "Standup");
        assertTrue(count(EventContract.eventUri, "repeatingEvent = ?", eventId) > 0);
    }

    @Test
    public void aSubtaskMadeHereGoesUpUnderItsParentsId() throws Exception {
        HTTask trip = new HTTask("Trip", false, "", "");
        // Trip is posted straight to the server and takes the returned id, so the sync uploads
        // only Pack.
        trip.setId(Task.getInstance().postSync(trip));
        HTTask pack = new HTTask("Pack", false, "", "");
        trip.addSubtask(pack);
        TaskContract.createTask(pack, ctx);
        sync(requestedSync());

        String packId = column(TaskContract.taskUri, "s_id", "title = ?", "Pack");
        // parseTask reads the server's record of Pack, whose parent id must equal Trip's server
        // id.
        assertEquals(trip.getId(), Task.parseTask(onServer("alltasks", packId)).getParentId());
    }

    @Test
    public void manualSyncFromTheMenuAppliesWhatChangedOnTheServerAndTheOpenScreensFollow() throws Exception {
        // This local calendar is one of the two calendars counted at the end.
        AppData.setDefaultCalendar(ctx, "c1");
        CalendarContract.insertCalendar(new HTCalendar("c1", "Work", HTColor.GREEN), ctx);
        // stored here, then changed on another device: a list renamed, an event of today deleted
        String keptId = List.getInstance().create(new HTList("Groceries"));
        ListContract.insertList(new HTList(keptId, "Groceries", 3, false, false, "", false, "", false), ctx);
        List.getInstance().updateSync(new HTList(keptId, "Food", 3, false, false, "", false, "", false));
        HTEvent cancelled = new HTEvent();
        cancelled.setTitle("Cancelled");
        cancelled.setIdentifier(Event.getInstance().createEventSync(cancelled, new ArrayList<HTEvent>()));
        EventContract.insertEvents(Collections.singletonList(cancelled), ctx);
        Event.getInstance().deleteEventSync(cancelled);
        // made on another device: a list with a task and an event; a list stored here, then deleted
        String listId = List.getInstance().create(new HTList("Remote"));
        HTTask remoteTask = new HTTask("Call mom", false, listId, "");
        Task.getInstance().postSync(remoteTask);
        HTEvent party = new HTEvent();
        party.setTitle("Party");
        Event.getInstance().createEventSync(party, new ArrayList<HTEvent>());
        String oldId = List.getInstance().create(new HTList("Old"));
        ListContract.insertList(new HTList(oldId, "Old", 3, false, false, "", false, "", false), ctx);
        List.getInstance().delete(new HTList(oldId, "Old", 3, false, false, "", false, "", false));

        // The activity is fully set up, so its drawer and Today lists are showing while the sync
        // runs.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.rclLeftDrawer);
        RecyclerView today = (RecyclerView) main.findViewById(R.id.rclTrackToday);
        // Waiting for Old and Cancelled first makes sure the screens were showing the stale state
        // before the sync.
        Host.waitFor(() -> Host.rowTexts(drawer, R.id.txtName).contains("Old") && Host.rowTexts(today, R.id.txtTitle).contains("Cancelled"));
        // The menu click only requests a sync; the next line performs it with the extras the click
        // recorded.
        shadowOf(main).clickMenuItem(R.id.action_sync);
        sync(requestedSync());

        // the drawer and Today follow without being opened again
        Host.waitFor(() -> Host.rowTexts(drawer, R.id.txtName).equals(Arrays.asList("Today", "Upcoming", "Calendar", "Inbox", "Tracks", "Food", "Remote"))
                && Host.rowTexts(today, R.id.txtTitle).equals(Arrays.asList("Events", "Party")));
        // Remote keeps the id it was created with on the server, and its task points at that id.
        assertEquals(listId, column(ListContract.listUri, "s_id", "description = ?", "Remote"));
        assertEquals(listId, column(TaskContract.taskUri, "list_id", "title = ?", "Call mom"));
        assertEquals(1, count(EventContract.eventUri, "title = ?", "Party"));
        assertEquals(2, count(CalendarContract.calendarUri, null));
        // Old was deleted on the server, so the sync removes its local row as well.
        assertEquals(0, count(ListContract.listUri, "s_id = ?", oldId));
    }

    @Test
    public void pushesApplyEachKindOfChangeAndPostIt() throws Exception {
        push(1, "{\"_id\":{\"$id\":\"p1\"},\"description\":\"From phone\",\"position\":1,\"isStack\":0}");
        // The list push inserted row p1 with the pushed description.
        assertEquals(1, count(ListContract.listUri, "s_id = 'p1' AND description = 'From phone'"));

        TagContract.insertTag(new HTTag("t1", "home"), ctx);
        push(14, "{\"_id\":{\"$id\":\"t1\"},\"description\":\"errands\"}");
        assertEquals("errands", column(TagContract.tagUri, "description", "s_id = 't1'"));

        CalendarContract.insertCalendar(new HTCalendar("c9", "Work", HTColor.fromValue(2)), ctx);
        // This push's _id is a plain string, not the $id object the other pushes use, and it still
        // removes c9.
        push(9, "{\"_id\":\"c9\"}");
        assertEquals(0, count(CalendarContract.calendarUri, "s_id = 'c9'"));
        // Two posts: ListCreated for p1 and CalendarDeleted for c9. The tag push posts nothing
        // this test subscribes to.
        assertEquals(2, posted.size());
        assertEquals("p1", ((ListCreated) posted.get(0)).getList().getIdentifier());

        // a repeating event made on another device comes with the occurrences the server made
        HTEvent weekly = new HTEvent();
        weekly.setTitle("Yoga");
        weekly.setRepeating(HTRepeating.EVERY_WEEK);
        // The repeat ends two weeks out (14 * 86400000 ms).
        weekly.setRepeatUntil(new Date(System.currentTimeMillis() + 14 * 86400000L));
        String eventId = Event.getInstance().createEventSync(weekly, new ArrayList<HTEvent>());
        // The pushed message is the server's own JSON for the event, as onServer returns it.
        push(10, onServer("event", eventId).toString());
        assertEquals(1, count(EventContract.eventUri, "s_id = ?", eventId));
        assertTrue(count(EventContract.eventUri, "repeatingEvent = ?", eventId) > 0);
    }

    @Test
    public void pushesOfNoKnownTypeAreDroppedAndNotificationsShownUnlessHidden() throws Exception {
        push(99, "{\"_id\":{\"$id\":\"p2\"},\"description\":\"Nope\"}");
        push(1, "not json");
        // Neither the unknown type nor the body that is not JSON adds a list row.
        assertEquals(0, count(ListContract.listUri, null));

        NotificationManager notifications = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // With show set to "0" this message is not shown; the one without show is the single
        // notification expected.
        Intent hidden = new Intent(ctx, SyncGcmListenerService.class).putExtra("mp_message", "Hidden").putExtra("show", "0");
        ctx.startService(hidden);
        Intent shown = new Intent(ctx, SyncGcmListenerService.class).putExtra("mp_message", "Try premium");
        ctx.startService(shown);
        Host.runStartedServices();
        java.util.List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Try premium", shadowOf(all.get(0)).getContentText());
    }

    @Test
    public void anExpiredTokenKeepsTheUploadAndSendsTheOpenScreenToLogIn() throws Exception {
        HTList list = new HTList("Groceries");
        // createList marks the row TO_CREATE before the token expires.
        ListContract.createList(list, ctx);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubServer.expireToken(EMAIL);

        shadowOf(main).clickMenuItem(R.id.action_sync);
        SyncResult result = sync(requestedSync());

        // One auth exception is counted and the row keeps TO_CREATE, so the upload stays pending
        // and is not dropped.
        assertEquals(1, result.stats.numAuthExceptions);
        assertEquals(String.valueOf(HTItem.Action.TO_CREATE.getValue()),
                column(ListContract.listUri, "syncAction", "s_id = ?", list.getIdentifier()));
        // The activity that was open is the one sent on to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutFromTheMenuEndsTheServerSessionAndTheAccount() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_logout);

        // Log-out leaves no account of the app's type.
        assertEquals(0, AccountManager.get(ctx).getAccountsByType("com.bratavo.me.account").length);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Waited for because the server session may end only after the click has returned.
        Host.waitFor(() -> StubServer.tokenOf(EMAIL) == null);
    }
}

/*
 * Drives the app's content provider through ContentResolver: contract classes write rows and the
 * test reads them back by URI. Each test starts from a fresh database helper. count queries a URI
 * and returns its row count, and at builds nested URIs. The first test follows one set of rows
 * through insert, re-keying, cascading delete and the full wipe, so each step depends on what the
 * earlier ones left behind. The second test checks that each route rejects operations it does not
 * serve.
 */
package com.bratavo.me.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bratavo.me.Host;
import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.database.contract.HTContract;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.StackContract;
import com.bratavo.me.database.contract.TagContract;
import com.bratavo.me.database.contract.TagTaskContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.contract.TrackContract;
import com.bratavo.me.database.contract.TrackListContract;
import com.bratavo.me.model.HTAlarmTime;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTColor;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.model.HTTrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderDbTest {

    /**
     * Set anew before each test, after the database is reset.
     */
    private Context ctx;
    private ContentResolver cr;

    @Before
    public void freshDatabase() throws Exception {
        Host.freshDatabase();
        ctx = RuntimeEnvironment.getApplication();
        cr = ctx.getContentResolver();
    }

    private int count(Uri uri) {
        Cursor cursor = cr.query(uri, null, null, null, null);
        // Counts all rows with no projection, selection or order; the cursor is closed before
        // returning.
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private static Uri at(Uri base, String... path) {
        // Segments are appended in order and each one is encoded, so at(base, "special",
        // "leftmenu") gives base/special/leftmenu.
        for (String segment : path) base = Uri.withAppendedPath(base, segment);
        return base;
    }

    @Test
    public void routesStoreReadRekeyAndDelete() {
        // lists and stacks share a table; the stack routes see only stacks, the left menu both
        ListContract.insertList(new HTList("l1", "Work", 4, false, false, "", false, "", true), ctx);
        ListContract.insertList(new HTList("s1", "Folder", 3, false, true, "", false, "", true), ctx);
        assertEquals(1, count(StackContract.stackUri));
        assertEquals(1, count(at(StackContract.stackUri, "s1")));
        assertEquals(0, count(at(StackContract.stackUri, "l1")));
        Cursor menu = cr.query(at(HTContract.baseUri, "special", "leftmenu"), null, null, null, null);
        menu.moveToFirst();
        assertEquals("Folder", ListContract.fromCursor(menu).getTitle());
        menu.close();

        // a task of the list, linked to a tag; the server ids re-key task, links and list
        TagContract.insertTag(new HTTag("t1", "home"), ctx);
        HTTask task = new HTTask("Write", false, "l1", "");
        task.addTag(new HTTag("home"));
        TaskContract.createTask(task, ctx);
        // Re-keyed after the tag link exists, so the count under k1 shows that the link moved with
        // the task.
        TaskContract.updateTaskId(task, "k1", ctx);
        assertEquals(1, count(at(TagTaskContract.taskUri, "k1")));
        HTList list = new HTList("l1", "Work", 4, false, false, "", false, "", true);
        // The task still points at l1 until markCreated moves the list to L1; the query under L1
        // then finds it, so the task followed its list.
        ListContract.markCreated(list, "L1", ctx);
        Cursor tasks = cr.query(at(ListContract.listUri, "L1", "task"), null, null, null, null);
        tasks.moveToFirst();
        assertEquals("k1", TaskContract.fromCursor(tasks).getId());
        tasks.close();
        // the list goes with its task: 1 + 1
        assertEquals(2, cr.delete(at(ListContract.listUri, "L1"), null, null));
        assertEquals(0, count(TaskContract.taskUri));

        // a calendar's events are read back as written and deleted with it
        CalendarContract.insertCalendar(new HTCalendar("c1", "Home", HTColor.fromValue(2)), ctx);
        Date start = new Date(1700000000000L);
        HTEvent event = new HTEvent(0, "e1", "Lunch", start, new Date(start.getTime() + 3600000L), false,
                "c1", "", new HTAlarmTime("015"), "", HTRepeating.NEVER, null, "0");
        EventContract.insertEvents(Collections.singletonList(event), ctx);
        Cursor events = cr.query(at(EventContract.eventUri, "e1"), null, null, null, null);
        events.moveToFirst();
        HTEvent read = EventContract.fromCursor(events);
        events.close();
        assertEquals("Lunch", read.getTitle());
        // Compared through formatDateTime, so only what that format keeps has to survive the round
        // trip.
        assertEquals(EventContract.formatDateTime(start), EventContract.formatDateTime(read.getStartDate()));
        assertEquals(15, read.getAlarm().toMinutes());
        ContentValues visible = new ContentValues();
        visible.put("visible", false);
        // One calendar row matches, so update reports 1, and the calendar stays for the delete
        // that follows.
        assertEquals(1, cr.update(at(CalendarContract.calendarUri, "c1"), visible, null, null));
        // The calendar plus its one event: 1 + 1.
        assertEquals(2, cr.delete(at(CalendarContract.calendarUri, "c1"), null, null));

        // a track with its list links; cleandb empties every table
        TrackContract.createTrack(HTTrack.newBuilder().setId("tr1").setName("Focus")
                .setType(HTTrack.TrackType.OVERVIEW).addList("l1").build(), ctx);
        // The track links to l1 even though that list was deleted as L1 above; the link row exists
        // anyway.
        assertEquals(1, count(at(TrackListContract.trackUri, "tr1")));
        // left: the stack, the tag, the task's tag link, the track and its list link
        assertEquals(5, cr.delete(HTContract.cleanDbUri, null, null));
        // One sum covers three tables, so every one of them must be empty.
        assertEquals(0, count(ListContract.listUri) + count(TagContract.tagUri) + count(TrackContract.trackUri));
    }

    private static void assertUnsupported(Runnable call) {
        try {
            // fail() throws AssertionError, which is not caught here, so a call that returns
            // normally fails the test.
            call.run();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void routesOutsideTheirOperationThrow() {
        final Uri unknown = at(HTContract.baseUri, "nothing");
        final ContentValues values = new ContentValues();
        assertUnsupported(() -> cr.query(unknown, null, null, null, null));
        // items are not inserted by id, collections are not updated or deleted as a whole
        assertUnsupported(() -> cr.insert(at(ListContract.listUri, "l1"), values));
        assertUnsupported(() -> cr.update(ListContract.listUri, values, null, null));
        assertUnsupported(() -> cr.delete(TaskContract.taskUri, null, null));
        // the wipe route is for delete only
        assertUnsupported(() -> cr.query(HTContract.cleanDbUri, null, null, null, null));
        try {
            // getType on an unknown route throws IllegalArgumentException rather than
            // UnsupportedOperationException, hence its own try.
            cr.getType(unknown);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}

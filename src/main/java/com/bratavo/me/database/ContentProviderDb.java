/*
 * Exposes the app's SQLite tables to other components under one content provider authority: each
 * incoming URI is matched to a numeric code, and query, insert, update and delete switch on that
 * code to call a static helper of the matching table class with a database from the shared helper.
 * Writes to lists, tasks, events and the tag tables also call notifyChange on the sync adapter
 * URIs, where the sync observers registered here, bound to the first account of the app's account
 * type, are listening. Every write that reaches a supported case then refreshes the today-list
 * widgets. The database helper is set in onCreate, which the framework runs before the other
 * methods.
 */
package com.bratavo.me.database;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.bratavo.me.R;
import com.bratavo.me.database.sync.HTSyncAdapter;
import com.bratavo.me.database.sync.observer.EventObserver;
import com.bratavo.me.database.sync.observer.ListObserver;
import com.bratavo.me.database.sync.observer.TagObserver;
import com.bratavo.me.database.sync.observer.TaskObserver;
import com.bratavo.me.database.table.CalendarTable;
import com.bratavo.me.database.table.EventTable;
import com.bratavo.me.database.table.ListTable;
import com.bratavo.me.database.table.NoteTable;
import com.bratavo.me.database.table.TagDescriptionEventTable;
import com.bratavo.me.database.table.TagDescriptionTaskTable;
import com.bratavo.me.database.table.TagEventTable;
import com.bratavo.me.database.table.TagTable;
import com.bratavo.me.database.table.TagTaskTable;
import com.bratavo.me.database.table.TaskTable;
import com.bratavo.me.database.table.TrackCalendarTable;
import com.bratavo.me.database.table.TrackEnergyTable;
import com.bratavo.me.database.table.TrackListTable;
import com.bratavo.me.database.table.TrackTable;
import com.bratavo.me.database.table.TrackTagTable;
import com.bratavo.me.database.table.TrackTimeTable;
import com.bratavo.me.ui.widget.WidgetTodayProvider;

public class ContentProviderDb extends ContentProvider {

    /**
     * Shared by every instance and filled once in the static block; match returns the code given
     * to addURI, or NO_MATCH (-1) when no path fits, and -1 lands in each switch's default branch.
     */
    private static final UriMatcher uriMatcher;

    static {
        // Using NO_MATCH as the root code means the bare authority with no path matches nothing.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Each resource gets a collection path and an item path whose '*' matches any one segment,
        // so list gives 1 and list/42 gives 2; table helpers receive the whole Uri rather than a
        // parsed id.
        uriMatcher.addURI("com.bratavo.me.provider", "list", 1);
        uriMatcher.addURI("com.bratavo.me.provider", "list/*", 2);

        uriMatcher.addURI("com.bratavo.me.provider", "task", 3);
        uriMatcher.addURI("com.bratavo.me.provider", "task/*", 4);

        uriMatcher.addURI("com.bratavo.me.provider", "note", 5);
        uriMatcher.addURI("com.bratavo.me.provider", "note/*", 6);

        uriMatcher.addURI("com.bratavo.me.provider", "stack", 7);
        uriMatcher.addURI("com.bratavo.me.provider", "stack/*", 8);

        uriMatcher.addURI("com.bratavo.me.provider", "tag", 9);
        uriMatcher.addURI("com.bratavo.me.provider", "tag/*", 10);

        uriMatcher.addURI("com.bratavo.me.provider", "task/*/repetitive", 15);

        uriMatcher.addURI("com.bratavo.me.provider", "track", 16);
        uriMatcher.addURI("com.bratavo.me.provider", "track/*", 17);

        // Codes 30 to 34 are handled only by insert and delete, and 35 to 39 only by query; the
        // same link table is reached through different codes depending on the operation.
        uriMatcher.addURI("com.bratavo.me.provider", "tracklist", 30);
        uriMatcher.addURI("com.bratavo.me.provider", "tracktag", 31);
        uriMatcher.addURI("com.bratavo.me.provider", "trackcalendar", 32);
        uriMatcher.addURI("com.bratavo.me.provider", "tracktime", 33);
        uriMatcher.addURI("com.bratavo.me.provider", "trackenergy", 34);
        uriMatcher.addURI("com.bratavo.me.provider", "tracklist/track/*", 35);
        uriMatcher.addURI("com.bratavo.me.provider", "tracktag/track/*", 36);
        uriMatcher.addURI("com.bratavo.me.provider", "trackcalendar/track/*", 37);
        uriMatcher.addURI("com.bratavo.me.provider", "trackenergy/track/*", 38);
        uriMatcher.addURI("com.bratavo.me.provider", "tracktime/track/*", 39);

        // UriMatcher tries a node's children in the order they were added and stops at the first
        // fit, so adding this path first puts the literal "task" child ahead of the wildcard added
        // next; tagtask/task/5 therefore gives 23.
        uriMatcher.addURI("com.bratavo.me.provider", "tagtask/task/*", 23);
        uriMatcher.addURI("com.bratavo.me.provider", "tagtask", 20);
        uriMatcher.addURI("com.bratavo.me.provider", "tagtask/*", 21);

        uriMatcher.addURI("com.bratavo.me.provider", "tagdescriptiontask", 28);
        uriMatcher.addURI("com.bratavo.me.provider", "tagdescriptionevent", 29);

        // Same ordering as the tagtask paths: the literal "event" child is added before the
        // wildcard, so tagevent/event/3 gives 27.
        uriMatcher.addURI("com.bratavo.me.provider", "tagevent/event/*", 27);
        uriMatcher.addURI("com.bratavo.me.provider", "tagevent", 24);
        uriMatcher.addURI("com.bratavo.me.provider", "tagevent/*", 25);

        uriMatcher.addURI("com.bratavo.me.provider", "calendar", 11);
        uriMatcher.addURI("com.bratavo.me.provider", "calendar/*", 12);

        uriMatcher.addURI("com.bratavo.me.provider", "event", 13);
        uriMatcher.addURI("com.bratavo.me.provider", "event/*", 14);

        uriMatcher.addURI("com.bratavo.me.provider", "special/leftmenu", 50);
        uriMatcher.addURI("com.bratavo.me.provider", "list/*/task", 51);

        // Reached only from delete, where it wipes every table helper in one call.
        uriMatcher.addURI("com.bratavo.me.provider", "special/cleandb", 100);
    }

    /**
     * Set once in onCreate from the helper's getInstance and used by every query and write below.
     */
    private BratavoDatabaseHelper databaseHelper = null;
    /**
     * All four observers stay null until an account of the app's type is found; they are the
     * receivers for the notifyChange calls made in the write methods.
     */
    private TaskObserver taskObserver = null;
    private ListObserver listObserver = null;
    private TagObserver tagObserver = null;
    private EventObserver eventObserver = null;

    @Override
    public boolean onCreate() {
        // Obtained through the helper's getInstance rather than constructed here.
        databaseHelper = BratavoDatabaseHelper.getInstance(getContext());

        // At startup the account may not exist yet; in that case nothing is registered and every
        // insert, update and delete tries again.
        registerObservers();

        // Always reports success; no failure path exists here.
        return true;
    }

    private void registerObservers(){
        // The account lookup runs only while at least one observer is missing; once all four exist
        // each later call returns at once.
        if (taskObserver == null || listObserver == null || tagObserver == null || eventObserver == null) {
            final AccountManager manager = AccountManager.get(getContext());
            final Account[] accounts = manager.getAccountsByType("com.bratavo.me.account");
            // With no matching account, the fields stay null and no observer is registered on this
            // call.
            if (accounts.length > 0) {
                // Only the first account returned is used, even when several exist.
                final Account account = accounts[0];
                taskObserver = new TaskObserver(null, account);
                // Passing true for notifyForDescendants means changes notified on URIs below
                // taskUri reach this observer as well.
                getContext().getContentResolver().registerContentObserver(HTSyncAdapter.taskUri, true, taskObserver);
                listObserver = new ListObserver(null, account);
                getContext().getContentResolver().registerContentObserver(HTSyncAdapter.listUri, true, listObserver);
                tagObserver = new TagObserver(null, account);
                // The tag observer listens on trackUri, which is the URI that every tag-table
                // write in insert, update and delete notifies.
                getContext().getContentResolver().registerContentObserver(HTSyncAdapter.trackUri, true, tagObserver);
                eventObserver = new EventObserver(null, account);
                getContext().getContentResolver().registerContentObserver(HTSyncAdapter.eventUri, true, eventObserver);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads always use the readable database, whatever the URI.
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case 1: // list
                cursor = ListTable.query(database, projection, selection, selectionArgs, sortOrder);
                break;
            case 2: // list/*
                cursor = ListTable.queryById(uri, database, projection, selection, selectionArgs, sortOrder);
                break;
            case 51: // list/*/task
                // Tasks belonging to a list are read from the task table even though the path
                // starts with list.
                cursor = TaskTable.queryByListId(uri, database, projection, selection, selectionArgs, sortOrder);
                break;
            case 3: // task
                cursor = TaskTable.queryRows(database, projection, selection, selectionArgs, sortOrder);
                break;
            case 4: // task/*
                cursor = TaskTable.queryBySId(uri, database, projection, selection, selectionArgs, sortOrder);
                break;
            case 5: // note
                cursor = NoteTable.query(database, projection, selection, selectionArgs, sortOrder);
                break;
            case 6: // note/*
                cursor = NoteTable.queryById(uri, database, projection, selection, selectionArgs, sortOrder);
                break;
            case 7: // stack
                // Stack paths are served by ListTable with stack-specific queries rather than by a
                // table of their own.
                cursor = ListTable.queryStackLists(database, projection, selection, selectionArgs, sortOrder);
                break;
            case 8: // stack/*
                cursor = ListTable.queryStackListsByUri(uri, database, projection, selection, selectionArgs, sortOrder);
                break;
            case 9: // tag
                cursor = TagTable.query(database, projection, selection, selectionArgs, sortOrder);
                break;
            case 10: // tag/*
                cursor = TagTable.queryById(uri, database, projection, selection, selectionArgs, sortOrder);
                break;
            case 28: // tagdescriptiontask
                cursor = TagDescriptionTaskTable.query(database, projection, selection, selectionArgs, sortOrder);
                break;
            case 29: // tagdescriptionevent
                cursor = TagDescriptionEventTable.query(database, projection, selection, selectionArgs, sortOrder);
                break;
            case 20: // tagtask
                cursor = TagTaskTable.queryRows(database, projection, selection, selectionArgs, sortOrder);
                break;
            case 23: // tagtask/task/*
                cursor = TagTaskTable.queryByTaskId(uri, database, projection, selection, selectionArgs, sortOrder);
                break;
            case 11: // calendar
                cursor = CalendarTable.query(database, projection, selection, selectionArgs, sortOrder);
                break;
            case 12: // calendar/*
                cursor = CalendarTable.queryById(uri, database, projection, selection, selectionArgs, sortOrder);
                break;
            case 13: // event
                cursor = EventTable.query(database, projection, selection, selectionArgs, sortOrder);
                break;
            case 14: // event/*
                cursor = EventTable.queryById(uri, database, projection, selection, selectionArgs, sortOrder);
                break;
            case 24: // tagevent
                cursor = TagEventTable.query(database, projection, selection, selectionArgs, sortOrder);
                break;
            case 27: // tagevent/event/*
                cursor = TagEventTable.queryByEventId(uri, database, projection, selection, selectionArgs, sortOrder);
                break;
            case 16: // track
                // Only the collection path is queryable for tracks; the related link tables are
                // read per track through codes 35 to 39.
                cursor = TrackTable.queryRows(database, projection, selection, selectionArgs, sortOrder);
                break;
            case 35: // tracklist/track/*
                cursor = TrackListTable.queryByTrackId(uri, database, projection, selection, selectionArgs, sortOrder);
                break;
            case 36: // tracktag/track/*
                cursor = TrackTagTable.queryByTrackId(uri, database, projection, selection, selectionArgs, sortOrder);
                break;
            case 37: // trackcalendar/track/*
                cursor = TrackCalendarTable.queryByTrackId(uri, database, projection, selection, selectionArgs, sortOrder);
                break;
            case 38: // trackenergy/track/*
                cursor = TrackEnergyTable.queryByTrackId(uri, database, projection, selection, selectionArgs, sortOrder);
                break;
            case 39: // tracktime/track/*
                cursor = TrackTimeTable.queryByTrackId(uri, database, projection, selection, selectionArgs, sortOrder);
                break;
            case 50: // special/leftmenu
                cursor = ListTable.queryLeftMenu(database, projection, selection, selectionArgs, sortOrder);
                break;
            default:
                // Unmatched URIs raise an exception here instead of returning a null cursor.
                throw new UnsupportedOperationException("Query not supported on " + uri);
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type;

        // Only codes 1 to 10 have a MIME type; any other URI, including calendar, event and track
        // paths, throws IllegalArgumentException.
        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dirvnd.me.bratavo.list";
                break;
            case 2:
                type = "vnd.android.cursor.itemvnd.me.bratavo.list";
                break;
            case 3:
                type = "vnd.android.cursor.dirvnd.me.bratavo.task";
                break;
            case 4:
                type = "vnd.android.cursor.itemvnd.me.bratavo.task";
                break;
            case 5:
                type = "vnd.android.cursor.dirvnd.me.bratavo.note";
                break;
            case 6:
                type = "vnd.android.cursor.itemvnd.me.bratavo.note";
                break;
            case 7:
                type = "vnd.android.cursor.dirvnd.me.bratavo.stack";
                break;
            case 8:
                type = "vnd.android.cursor.itemvnd.me.bratavo.stack";
                break;
            case 9:
                type = "vnd.android.cursor.dirvnd.me.bratavo.track";
                break;
            case 10:
                type = "vnd.android.cursor.itemvnd.me.bratavo.track";
                break;
            default:
                throw new IllegalArgumentException("Uri not supported: " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri id;
        // Registering first means an account added after the provider started gets its observers
        // before the notifyChange calls in the switch below.
        registerObservers();
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        // Only collection codes are accepted for insert; an item path such as list/42 falls to the
        // default branch and throws.
        switch (uriMatcher.match(uri)) {
            case 1: // list
                id = ListTable.insert(database, values);
                // Wakes the list observer, which was registered on listUri with descendants
                // included.
                getContext().getContentResolver().notifyChange(HTSyncAdapter.listUri, null);
                break;
            case 7: // stack
                // Stack rows go through the same ListTable insert as lists but raise no sync
                // notification.
                id = ListTable.insert(database, values);
                break;
            case 3: // task
                id = TaskTable.insertRow(database, values);
                getContext().getContentResolver().notifyChange(HTSyncAdapter.taskUri, null);
                break;
            case 5: // note
                id = NoteTable.insert(database, values);
                break;
            case 11: // calendar
                id = CalendarTable.insert(database, values);
                break;
            case 13: // event
                id = EventTable.insert(database, values);
                getContext().getContentResolver().notifyChange(HTSyncAdapter.eventUri, null);
                break;
            // Every tag-related insert, including the task and event link tables and the
            // description tables, notifies trackUri, the URI the tag observer watches.
            case 9: // tag
                id = TagTable.insert(database, values);
                getContext().getContentResolver().notifyChange(HTSyncAdapter.trackUri, null);
                break;
            case 20: // tagtask
                id = TagTaskTable.insertRow(database, values);
                getContext().getContentResolver().notifyChange(HTSyncAdapter.trackUri, null);
                break;
            case 28: // tagdescriptiontask
                id = TagDescriptionTaskTable.insert(database, values);
                getContext().getContentResolver().notifyChange(HTSyncAdapter.trackUri, null);
                break;
            case 29: // tagdescriptionevent
                id = TagDescriptionEventTable.insert(database, values);
                getContext().getContentResolver().notifyChange(HTSyncAdapter.trackUri, null);
                break;
            case 24: // tagevent
                id = TagEventTable.insert(database, values);
                getContext().getContentResolver().notifyChange(HTSyncAdapter.trackUri, null);
                break;
            case 16: // track
                // The track tables raise no sync notification; their inserts only lead to the
                // widget refresh below.
                id = TrackTable.insertRow(database, values);
                break;
            case 30: // tracklist
                id = TrackListTable.insertRow(database, values);
                break;
            case 31: // tracktag
                id = TrackTagTable.insertRow(database, values);
                break;
            case 32: // trackcalendar
                id = TrackCalendarTable.insertRow(database, values);
                break;
            case 34: // trackenergy
                id = TrackEnergyTable.insertRow(database, values);
                break;
            case 33: // tracktime
                id = TrackTimeTable.insertRow(database, values);
                break;
            default:
                throw new UnsupportedOperationException("Insert not supported on " + uri);
        }

        // Reached only when a case ran without throwing, because the default branch leaves before
        // this call.
        notifyWidgets();
        return id;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        registerObservers();
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        int number;
        // Update accepts only item paths; a collection path such as list gives 1 and throws in the
        // default branch.
        switch (uriMatcher.match(uri)) {
            case 2: // list/*
                number = ListTable.updateById(uri, database, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(HTSyncAdapter.listUri, null);
                break;
            case 8: // stack/*
                // Writes the same list table as code 2 but without the listUri notification.
                number = ListTable.updateById(uri, database, values, selection, selectionArgs);
                break;
            case 4: // task/*
                number = TaskTable.updateBySId(uri, database, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(HTSyncAdapter.taskUri, null);
                break;
            case 6: // note/*
                number = NoteTable.updateById(uri, database, values, selection, selectionArgs);
                break;
            case 12: // calendar/*
                number = CalendarTable.updateById(uri, database, values, selection, selectionArgs);
                break;
            case 14: // event/*
                number = EventTable.updateById(uri, database, values, selection, selectionArgs);
                // Event edits notify eventUri so the event observer registered on it is triggered.
                getContext().getContentResolver().notifyChange(HTSyncAdapter.eventUri, null);
                break;
            case 10: // tag/*
                number = TagTable.updateById(uri, database, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(HTSyncAdapter.trackUri, null);
                break;
            default:
                throw new UnsupportedOperationException("Update not supported on " + uri);
        }

        notifyWidgets();
        return number;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        registerObservers();
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        int number;
        // Deletes sum the row counts of every helper a case calls, so the returned number can span
        // several tables.
        switch (uriMatcher.match(uri)) {
            case 2: // list/*
                // Deleting a list also removes its tasks through the same Uri; if ListTable
                // reports 1 and TaskTable reports 3 the caller gets 4.
                number = ListTable.deleteById(uri, database, selection, selectionArgs)
                        + TaskTable.deleteByListId(uri, database);
                break;
            case 8: // stack/*
                number = ListTable.deleteById(uri, database, selection, selectionArgs);
                break;
            case 4: // task/*
                // Removes the task itself, tasks whose father is this task, and tasks generated
                // from it as a repeating task; counts of 1, 2 and 0 give 3.
                number = TaskTable.deleteBySId(uri, database, selection, selectionArgs)
                        + TaskTable.deleteByFatherTask(uri, database, selection, selectionArgs)
                        + TaskTable.deleteByFatherRepeatingTask(uri, database, selection, selectionArgs);
                break;
            case 15: // task/*/repetitive
                // Removes only the tasks generated from a repeating task, leaving the task itself
                // in place.
                number = TaskTable.deleteByFatherRepeatingTask(uri, database, selection, selectionArgs);
                break;
            case 6: // note/*
                number = NoteTable.deleteById(uri, database, selection, selectionArgs);
                break;
            case 10: // tag/*
                number = TagTable.deleteById(uri, database, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(HTSyncAdapter.trackUri, null);
                break;
            case 20: // tagtask
                number = TagTaskTable.deleteRows(database, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(HTSyncAdapter.trackUri, null);
                break;
            case 28: // tagdescriptiontask
                number = TagDescriptionTaskTable.delete(database, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(HTSyncAdapter.trackUri, null);
                break;
            case 29: // tagdescriptionevent
                number = TagDescriptionEventTable.delete(database, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(HTSyncAdapter.trackUri, null);
                break;
            case 24: // tagevent
                number = TagEventTable.delete(database, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(HTSyncAdapter.trackUri, null);
                break;
            case 12: // calendar/*
                // A calendar delete also removes the events of that calendar, adding both counts.
                number = CalendarTable.deleteById(uri, database, selection, selectionArgs)
                        + EventTable.deleteByCalendarId(uri, database, selection, selectionArgs);
                break;
            case 14: // event/*
                number = EventTable.deleteById(uri, database, selection, selectionArgs);
                break;
            case 17: // track/*
                // Track items are deleted by id here, while tracks are only queried as a
                // collection.
                number = TrackTable.deleteBySId(uri, database, selection, selectionArgs);
                break;
            case 30: // tracklist
                // The track link tables are deleted through their collection paths with the
                // caller's selection, not through the per-track paths used by query.
                number = TrackListTable.deleteRows(database, selection, selectionArgs);
                break;
            case 31: // tracktag
                number = TrackTagTable.deleteRows(database, selection, selectionArgs);
                break;
            case 32: // trackcalendar
                number = TrackCalendarTable.deleteRows(database, selection, selectionArgs);
                break;
            case 34: // trackenergy
                number = TrackEnergyTable.deleteRows(database, selection, selectionArgs);
                break;
            case 33: // tracktime
                number = TrackTimeTable.deleteRows(database, selection, selectionArgs);
                break;
            case 100: // special/cleandb
                // Every table helper is called with null selection and arguments, and the returned
                // value is the sum of all sixteen counts; no sync notification is sent for this
                // case.
                number = ListTable.delete(database, null, null)
                        + TaskTable.deleteRows(database, null, null)
                        + NoteTable.delete(database, null, null)
                        + TagTable.delete(database, null, null)
                        + TagTaskTable.deleteRows(database, null, null)
                        + CalendarTable.delete(database, null, null)
                        + EventTable.delete(database, null, null)
                        + TagEventTable.delete(database, null, null)
                        + TagDescriptionTaskTable.delete(database, null, null)
                        + TagDescriptionEventTable.delete(database, null, null)
                        + TrackTable.deleteRows(database, null, null)
                        + TrackListTable.deleteRows(database, null, null)
                        + TrackCalendarTable.deleteRows(database, null, null)
                        + TrackTimeTable.deleteRows(database, null, null)
                        + TrackEnergyTable.deleteRows(database, null, null)
                        + TrackTagTable.deleteRows(database, null, null);
                break;
            default:
                throw new UnsupportedOperationException("Delete not supported on " + uri);
        }

        notifyWidgets();
        return number;
    }

    /**
     * Tells each placed today widget that its list data changed, so every supported write shows up
     * in the widget.
     */
    private void notifyWidgets() {
        // The ids come from the widget provider's component; when no widget is placed the array is
        // empty and the loop does nothing.
        final int ids[] = AppWidgetManager.getInstance(getContext()).getAppWidgetIds(new ComponentName(getContext(), WidgetTodayProvider.class));
        for (int id : ids) {

            // notifyAppWidgetViewDataChanged makes the collection view with id lstToday ask its
            // RemoteViewsFactory to reload its data.
            AppWidgetManager.getInstance(getContext()).notifyAppWidgetViewDataChanged(id, R.id.lstToday);
        }
    }
}

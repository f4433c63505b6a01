/*
 * Manages the event table: its schema, four triggers that keep references to an event's s_id
 * consistent, and static query, insert, update and delete helpers over a caller-supplied
 * SQLiteDatabase. Id-based calls take the id from the Uri's second path segment and match both the
 * event's own s_id and rows whose repeatingEvent points at it, so updating or deleting one event
 * by id also reaches its repeats. deleteByCalendarId works the same way on the calendarId column.
 * Every helper appends its own arguments after the caller's, in the order its placeholders are
 * added.
 */
package com.bratavo.me.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.bratavo.me.database.contract.EventContract;

import java.util.ArrayList;
import java.util.Arrays;

public class EventTable extends SQLTable {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE event " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "s_id TEXT NOT NULL," +
                "title TEXT NOT NULL," +
                "startDate TEXT NOT NULL," +
                "endDate TEXT NOT NULL," +
                "allDay BOOLEAN NOT NULL," +
                "calendarId TEXT NOT NULL," +
                "description TEXT NOT NULL," +
                "alarmTime TEXT NOT NULL," +
                "alarmDate TEXT NOT NULL," +
                "location TEXT NOT NULL," +
                "repeating INTEGER NOT NULL DEFAULT 0," +
                "repeatingDate TEXT NOT NULL," +
                "repeatingEvent TEXT NOT NULL," +
                "syncAction INTEGER NOT NULL DEFAULT 0 " +
                ")"
        );

        // When an event's s_id changes, tagevent rows holding the old value are rewritten to the
        // new one, so tag links are not orphaned.
        db.execSQL("CREATE TRIGGER updateEventIdOnTagEvent " +
                "AFTER UPDATE OF s_id ON event " +
                "BEGIN UPDATE tagevent " +
                    "SET eventId = NEW.s_id" +
                    " WHERE eventId = OLD.s_id; " +
                "END");
        // and so are the tag names still waiting for a tag
        db.execSQL("CREATE TRIGGER updateEventIdOnTagDescriptionEvent " +
                "AFTER UPDATE OF s_id ON event " +
                "BEGIN UPDATE tagdescriptionevent " +
                    "SET eventId = NEW.s_id" +
                    " WHERE eventId = OLD.s_id; " +
                "END");

        // If an update moves syncAction from 1 to 2, this trigger sets it back to 1 on every event
        // row with that s_id. For example, a row at 1 updated to 2 ends at 1, while a row at 0
        // updated to 2 stays at 2. The inner update writes 1 over 2, so the WHEN clause is false
        // for it and the trigger does not fire again.
        db.execSQL("CREATE TRIGGER maintainEventCreateState " +
                   "AFTER UPDATE OF syncAction ON event " +
                   "WHEN OLD.syncAction = 1" +
                   " AND NEW.syncAction = 2" +
                   " BEGIN UPDATE event " +
                        "SET syncAction = 1" +
                        " WHERE s_id = NEW.s_id; " +
                   "END;");

        // Keeps repeat series intact: rows whose repeatingEvent held the old s_id now point at the
        // new one.
        db.execSQL("CREATE TRIGGER updateRepeatingEventId " +
                "AFTER UPDATE OF s_id ON event " +
                "BEGIN UPDATE event " +
                    "SET repeatingEvent = NEW.s_id" +
                    " WHERE repeatingEvent = OLD.s_id; " +
                "END;");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS event");
    }

    public static void recreateTable(SQLiteDatabase db) {
        // Dropping the table also drops the triggers defined on it, which createTable then
        // recreates, and all event rows are lost.
        dropTable(db);
        createTable(db);
    }

    public static Cursor queryById(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(db, projection, idSelection(uri, selection), idSelectionArgs(uri, selectionArgs), sortOrder);
    }

    public static Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(
                "event", //table
                projection, //columns
                selection, //selection
                selectionArgs, //selection args
                null, //groupBy
                null, //having
                sortOrder
        );
    }

    public static Uri insert(SQLiteDatabase db, ContentValues values) {
        long id = db.insert(
                "event",
                EventContract.nullValue,
                values
        );
        return Uri.withAppendedPath(EventContract.eventUri, String.valueOf(id));
    }

    public static int updateById(Uri uri, SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return update(db, values, idSelection(uri, selection), idSelectionArgs(uri, selectionArgs));
    }

    // matches the event itself and every event repeating it
    private static String idSelection(Uri uri, String selection) {
        if (!TextUtils.isEmpty(selection)) {
            // With selection "allDay = ?" and args {"1"}, the result is "(allDay = ?) AND (s_id =
            // ? OR repeatingEvent = ?)", which idSelectionArgs fills as {"1", id, id}.
            selection = "(" + selection + ") AND (s_id = ?" +
                    " OR repeatingEvent = ?)";
        } else {
            selection = "(s_id = ?" +
                    " OR repeatingEvent = ?)";
        }
        return selection;
    }

    private static String[] idSelectionArgs(Uri uri, String[] selectionArgs) {
        String[] iSel;
        String id = uri.getPathSegments().get(1);
        if (selectionArgs != null && selectionArgs.length != 0) {
            ArrayList<String> iSelArray = new ArrayList<>(Arrays.asList(selectionArgs));
            // The id is added twice, once for s_id and once for repeatingEvent. The caller's array
            // is copied rather than modified.
            iSelArray.add(id);
            iSelArray.add(id);
            iSel = iSelArray.toArray(new String[iSelArray.size()]);
        } else {
            iSel = new String[]{id, id};
        }
        return iSel;
    }

    public static int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(
                "event",
                values,
                selection,
                selectionArgs
        );
    }

    public static int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("event", selection, selectionArgs);
    }

    public static int deleteById(Uri uri, SQLiteDatabase db, String selection, String[] selectionArgs) {
        // Because idSelection also matches repeatingEvent, deleting an event by id removes every
        // event that repeats it too.
        return delete(db, idSelection(uri, selection), idSelectionArgs(uri, selectionArgs));
    }

    public static int deleteByCalendarId(Uri uri, SQLiteDatabase db, String selection, String[] selectionArgs) {
        return delete(db, calendarIdSelection(uri, selection), calendarIdSelectionArgs(uri, selectionArgs));
    }

    private static String calendarIdSelection(Uri uri, String selection) {
        if (!TextUtils.isEmpty(selection)) {
            selection = "(" + selection + ") AND calendarId = ?";
        } else {
            selection = "calendarId = ?";
        }
        return selection;
    }

    private static String[] calendarIdSelectionArgs(Uri uri, String[] selectionArgs) {
        String[] iSel;
        // Reads the calendar id from the second path segment, the same position idSelectionArgs
        // uses for an event id.
        String id = uri.getPathSegments().get(1);
        if (selectionArgs != null && selectionArgs.length != 0) {
            ArrayList<String> iSelArray = new ArrayList<>(Arrays.asList(selectionArgs));
            iSelArray.add(id);
            iSel = iSelArray.toArray(new String[iSelArray.size()]);
        } else {
            iSel = new String[]{id};
        }
        return iSel;
    }
}

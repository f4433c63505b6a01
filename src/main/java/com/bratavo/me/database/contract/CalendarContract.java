/*
 * Converts calendars between HTCalendar and ContentValues or cursor rows and writes them through
 * the provider at calendarUri. upsert and handleError are the paths server results take: each
 * changes the table and then posts a bus event so subscribers update. A single row is addressed by
 * appending the server id to calendarUri.
 */
package com.bratavo.me.database.contract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bratavo.me.HTApplication;
import com.bratavo.me.database.sync.gcm.message.calendar.CalendarCreated;
import com.bratavo.me.database.sync.gcm.message.calendar.CalendarDeleted;
import com.bratavo.me.database.sync.gcm.message.calendar.CalendarEdited;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTColor;
import com.bratavo.me.model.HTItem.Action;

/**
 * Maps HTCalendar to and from calendar rows: its identifier is the server id (s_id) and its
 * description the description column.
 */
public class CalendarContract extends HTContract implements BaseColumns {

    public static final Uri calendarUri = Uri.withAppendedPath(baseUri, "calendar");

    public static final String nullValue = null;

    public static ContentValues toValues(HTCalendar calendar) {
        ContentValues values = new ContentValues();
        values.put("s_id", calendar.getIdentifier());
        values.put("description", calendar.getDescription());
        // Color goes in as the decimal text of its value and fromCursor reads it back through
        // readInt; for example value 3 is stored as "3".
        values.put("color", String.valueOf(calendar.getColor().getValue()));
        values.put("visible", calendar.isVisible());
        values.put("syncAction", calendar.getAction().getValue());
        return values;
    }

    public static HTCalendar fromCursor(Cursor cursor) {
        HTCalendar calendar = new HTCalendar(readString(cursor, "s_id"),
                readString(cursor, "description"),
                HTColor.fromValue(readInt(cursor, "color")),
                readBoolean(cursor, "visible"));
        // The constructor takes no sync state, so the action is restored separately; without this
        // line the calendar keeps whatever action the constructor sets.
        calendar.setAction(Action.fromValue(readInt(cursor, "syncAction")));
        return calendar;
    }

    public static void insertCalendar(HTCalendar calendar, Context context) {
        context.getContentResolver().insert(calendarUri, toValues(calendar));
    }

    /**
     * A calendar already stored under its id is overwritten (CalendarEdited), any other is
     * inserted (CalendarCreated).
     */
    public static void upsert(HTCalendar calendar, Context context) {
        Uri uri = Uri.withAppendedPath(calendarUri, calendar.getIdentifier());
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        // Any row at the id counts as stored; the cursor is closed before writing so it is not
        // held across the update.
        boolean stored = cursor != null && cursor.moveToFirst();
        if (cursor != null) cursor.close();
        if (stored) {
            // visibility is chosen on the device, the server does not hold it
            ContentValues values = toValues(calendar);
            values.remove("visible");
            context.getContentResolver().update(uri, values, null, null);
            // Posted only after the write, so subscribers that re-query see the new values.
            HTApplication.getBus().post(new CalendarEdited(calendar));
        } else {
            insertCalendar(calendar, context);
            HTApplication.getBus().post(new CalendarCreated(calendar));
        }
    }

    /**
     * The server reported the calendar deleted: the provider removes it with its events, and
     * CalendarDeleted is posted.
     */
    public static void handleError(String deletedId, Context context) {
        context.getContentResolver().delete(Uri.withAppendedPath(calendarUri, deletedId), null, null);
        // The posted calendar is built from the id alone, so only its identifier carries
        // information about the deleted row.
        HTApplication.getBus().post(new CalendarDeleted(new HTCalendar(deletedId, "", HTColor.NULL)));
    }
}

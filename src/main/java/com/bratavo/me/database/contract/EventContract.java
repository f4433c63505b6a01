/*
 * Converts events between HTEvent and provider rows and keeps their tag links consistent. Local
 * edits (createEvent, updateEvent, markForDeletion) set the sync action TO_CREATE, TO_UPDATE or
 * TO_DELETE on both the object and the row; server results (upsert, handleError, updateEventId,
 * markEventSync) replace, delete or mark rows as synced. Paths that change what subscribers see
 * post EventCreated, EventEdited or EventDeleted on the bus after the write. Tags go to
 * TagEventContract when a tag of that name exists, otherwise to TagDescriptionEventContract.
 */
package com.bratavo.me.database.contract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.crashlytics.android.Crashlytics;
import com.bratavo.me.HTApplication;
import com.bratavo.me.database.sync.gcm.message.event.EventCreated;
import com.bratavo.me.database.sync.gcm.message.event.EventDeleted;
import com.bratavo.me.database.sync.gcm.message.event.EventEdited;
import com.bratavo.me.model.HTAlarmTime;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTItem.Action;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTag;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Events in the local database; the event's identifier is its server id (s_id). Start and end
 * are stored in the formatDateTime form that the loaders compare against.
 */
public class EventContract extends HTContract implements BaseColumns {

    public static final Uri eventUri = Uri.withAppendedPath(baseUri, "event");

    public static final String nullValue = null;

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Uses the default time zone and drops seconds: 10:30:45 is stored as "… 10:30". The
     * fixed-width zero-padded form makes string order match time order.
     */
    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    public static ContentValues toValues(HTEvent event) {
        ContentValues values = new ContentValues();
        values.put("s_id", event.getIdentifier());
        values.put("title", event.getTitle());
        values.put("startDate", formatDateTime(event.getStartDate()));
        values.put("endDate", formatDateTime(event.getEndDate()));
        values.put("allDay", event.isAllDay());
        values.put("calendarId", event.getCalendarId());
        values.put("description", event.getDescription());
        // alarmTime keeps the encoded alarm setting, and alarmDate below is derived from it as
        // start minus toMinutes times 60000 ms; for example a 10:00 start with a 15-minute alarm
        // gives 09:45 of the same day.
        values.put("alarmTime", event.getAlarm().encode());
        // the moment the alarm rings, "0000-00-00" when the event has none
        values.put("alarmDate", event.getAlarm().isSet() ?
                formatDateTime(new Date(event.getStartDate().getTime() - event.getAlarm().toMinutes() * 60000L)) :
                "0000-00-00");
        values.put("location", event.getLocation());
        values.put("repeating", event.getRepeating().getValue());
        // Date only, no time; "0000-00-00" is the no-end marker that readDate turns back into
        // null.
        values.put("repeatingDate",
                event.getRepeatUntil() == null ? "0000-00-00" : formatDate(event.getRepeatUntil()));
        values.put("repeatingEvent", event.getRepeatRule());
        values.put("syncAction", event.getAction().getValue());
        return values;
    }

    /**
     * Any exception while reading, including a bad date string, is logged to Crashlytics and
     * turned into a null return, as in TaskContract.
     */
    public static HTEvent fromCursor(Cursor cursor) {
        try {
            // A fresh formatter per call; SimpleDateFormat instances keep parse state and are not
            // thread-safe, so none is shared.
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The local row _ID is passed along with s_id; a malformed date makes parse throw
            // ParseException, handled below.
            HTEvent event = new HTEvent(readInt(cursor, _ID),
                    readString(cursor, "s_id"),
                    readString(cursor, "title"),
                    dateTimeFormat.parse(readString(cursor, "startDate")),
                    dateTimeFormat.parse(readString(cursor, "endDate")),
                    readBoolean(cursor, "allDay"),
                    readString(cursor, "calendarId"),
                    readString(cursor, "description"),
                    new HTAlarmTime(readString(cursor, "alarmTime")),
                    readString(cursor, "location"),
                    HTRepeating.fromValue(readInt(cursor, "repeating")),
                    readDate(cursor, "repeatingDate"),
                    readString(cursor, "repeatingEvent"));
            event.setAction(Action.fromValue(readInt(cursor, "syncAction")));
            return event;
        } catch (Exception ex) {
            // Callers must expect null; for example a row whose startDate is not in yyyy-MM-dd
            // HH:mm form returns null here.
            Crashlytics.logException(ex);
            return null;
        }
    }

    /**
     * The stored event with this id, or null.
     */
    public static HTEvent getEvent(String eventId, Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(eventUri, eventId), null, null, null, null);
        // Only the first row of the result is read.
        HTEvent event = cursor != null && cursor.moveToFirst() ? fromCursor(cursor) : null;
        if (cursor != null) {
            cursor.close();
        }
        return event;
    }

    /**
     * Writes each event and links its tags: a tag already stored by that name is linked by id,
     * any other waits by name in TagDescriptionEventContract.
     */
    public static void insertEvents(List<HTEvent> events, Context context) {
        // Neither the sync action nor the bus is touched here, so events keep whatever action they
        // carry and subscribers are not told.
        for (HTEvent event : events) {
            insertEvent(event, context);
        }
    }

    /**
     * A new local event: flagged TO_CREATE for sync, then written with its tags; posts
     * EventCreated.
     */
    public static void createEvent(HTEvent event, Context context) {
        // Set before insertEvent so toValues writes TO_CREATE into the row, and the posted event
        // carries it too.
        event.setAction(Action.TO_CREATE);
        insertEvent(event, context);
        HTApplication.getBus().post(new EventCreated(event));
    }

    /**
     * Overwrites the event's own row (not its repetitions), flagged TO_UPDATE for sync, rebuilds
     * its tag links and waiting tag names and posts EventEdited.
     */
    public static void updateEvent(HTEvent event, Context context) {
        event.setAction(Action.TO_UPDATE);
        context.getContentResolver().update(Uri.withAppendedPath(eventUri, event.getIdentifier()), toValues(event),
                "s_id = ?", new String[]{event.getIdentifier()});
        // Old links go first so tags removed from the event disappear; without this, re-linking
        // would add to the old set instead of replacing it.
        TagEventContract.deleteByEvent(event.getIdentifier(), context);
        TagDescriptionEventContract.deleteByEvent(event.getIdentifier(), context);
        for (HTTag tag : event.getTags()) {
            // False means no tag of that name is stored yet.
            if (!TagEventContract.linkTagByDescription(event.getIdentifier(), tag.getName(), context)) {
                TagDescriptionEventContract.insertTagLink(event.getIdentifier(), tag.getName(), context);
            }
        }
        HTApplication.getBus().post(new EventEdited(event));
    }

    private static void insertEvent(HTEvent event, Context context) {
        // Insert only; a row already at this id is not removed first, which upsert does through
        // deleteEvent.
        context.getContentResolver().insert(eventUri, toValues(event));
        for (HTTag tag : event.getTags()) {
            if (!TagEventContract.linkTagByDescription(event.getIdentifier(), tag.getName(), context)) {
                TagDescriptionEventContract.insertTagLink(event.getIdentifier(), tag.getName(), context);
            }
        }
    }

    /**
     * The stored event, its repetitions and its tag links are replaced by the given event; posts
     * EventEdited, or EventCreated for an event not stored before.
     */
    public static void upsert(HTEvent event, Context context) {
        // Delete then insert instead of an update, so repetitions and tag links of the old version
        // never survive; the delete count decides which event is posted.
        boolean stored = deleteEvent(event.getIdentifier(), context) > 0;
        insertEvent(event, context);
        HTApplication.getBus().post(stored ? new EventEdited(event) : new EventCreated(event));
    }

    /**
     * The server reported the event deleted: it goes with its repetitions and tag links, and
     * EventDeleted is posted.
     */
    public static void handleError(String deletedId, Context context) {
        // Posted even when no row matched, so a delete already applied locally still reaches
        // subscribers.
        deleteEvent(deletedId, context);
        HTApplication.getBus().post(new EventDeleted(deletedId));
    }

    /**
     * Hard delete of the event, its repetitions, its tag links and waiting tag names; gives the
     * number of event rows deleted.
     */
    public static int deleteEvent(String eventId, Context context) {
        // Only the event rows count; tag link deletions are not included, so an id with no event
        // row gives 0 even if stale links were removed.
        int deleted = context.getContentResolver().delete(Uri.withAppendedPath(eventUri, eventId), null, null);
        TagEventContract.deleteByEvent(eventId, context);
        TagDescriptionEventContract.deleteByEvent(eventId, context);
        return deleted;
    }

    /**
     * Soft delete: the event and its repetitions stay, flagged TO_DELETE for sync.
     */
    public static void markForDeletion(HTEvent event, Context context) {
        // The in-memory event is flagged too, so the caller's object matches the row; no bus event
        // is posted.
        event.setAction(Action.TO_DELETE);
        ContentValues values = new ContentValues();
        values.put("syncAction", Action.TO_DELETE.getValue());
        context.getContentResolver().update(Uri.withAppendedPath(eventUri, event.getIdentifier()), values, null, null);
    }

    /**
     * The row is addressed by its old id, then s_id is replaced and the row is marked SYNC. The
     * selection keeps the write off the event's repetitions, which the table's trigger re-keys.
     */
    public static void updateEventId(HTEvent event, String newId, Context context) {
        ContentValues values = new ContentValues();
        // The passed event object keeps its old identifier; callers needing the new one must use
        // newId.
        values.put("s_id", newId);
        values.put("syncAction", Action.SYNC.getValue());
        context.getContentResolver().update(Uri.withAppendedPath(eventUri, event.getIdentifier()), values,
                "s_id = ?", new String[]{event.getIdentifier()});
    }

    /**
     * Only syncAction of the event itself is written.
     */
    public static void markEventSync(HTEvent event, Context context) {
        // Also updates the caller's object; no bus event is posted.
        event.setAction(Action.SYNC);
        ContentValues values = new ContentValues();
        values.put("syncAction", Action.SYNC.getValue());
        context.getContentResolver().update(Uri.withAppendedPath(eventUri, event.getIdentifier()), values,
                "s_id = ?", new String[]{event.getIdentifier()});
    }
}

/*
 * Loads one HTEvent in the background: the event row first, then, only if it was found, its
 * calendar's name and colour and its tags. Each start forces a new load and each stop cancels it,
 * so no result is kept between starts. The event is built in the event field, which load resets
 * and the query steps then fill in order.
 */
package com.bratavo.me.database.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.database.contract.TagContract;
import com.bratavo.me.database.contract.TagDescriptionEventContract;
import com.bratavo.me.database.contract.TagEventContract;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTTag;

/**
 * Loads one event by its id together with its calendar (its name and colour, as
 * FullTrackLoader does) and its tags. Null when no event has that id.
 */
public class FullEventLoader extends AsyncTaskLoader<HTEvent>
{
    private String eventId;
    /**
     * Built up by queryEvent, queryCalendar and queryTags in turn, and reset at each load so that
     * a missing event yields null rather than an earlier result.
     */
    private HTEvent event;

    @Override
    public HTEvent loadInBackground()
    {
        return load();
    }

    public FullEventLoader(String eventId, Context context)
    {
        super(context);
        this.eventId = eventId;
    }

    @Override
    protected void onStartLoading()
    {
        forceLoad();
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }

    public HTEvent load()
    {
        event = null;
        queryEvent();
        if (event != null)
        {
            // Both steps dereference event, so they run only after a row was found.
            queryCalendar();
            queryTags();
        }

        return event;
    }

    private void queryEvent()
    {
        // The id path also matches the event's repetitions, so the selection keeps the event itself.
        Uri uri = Uri.withAppendedPath(EventContract.eventUri, eventId);
        ContentResolver cr = getContext().getContentResolver();
        Cursor cursor = cr.query(uri, null, "s_id = ?", new String[] {eventId}, null);

        if (cursor.moveToFirst())
        {
            event = EventContract.fromCursor(cursor);
        }
        cursor.close();
    }

    private void queryCalendar()
    {
        // The event's calendar id addresses the calendar row; when no such row exists, the event
        // keeps its own name and colour fields.
        Uri uri = Uri.withAppendedPath(CalendarContract.calendarUri, event.getCalendarId());
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);

        if (cursor.moveToFirst())
        {
            HTCalendar calendar = CalendarContract.fromCursor(cursor);
            event.setCalendarName(calendar.getDescription());
            event.setColor(calendar.getColor());
        }
        cursor.close();
    }

    private void queryTags()
    {
        ContentResolver cr = getContext().getContentResolver();
        // Only tagId is projected, so it is read at column index 0.
        Cursor links = cr.query(Uri.withAppendedPath(TagEventContract.eventUri, eventId), new String[] {"tagId"}, null, null, null);

        while (links.moveToNext())
        {
            // Runs one query per link; a link whose tag row is missing adds nothing.
            Cursor tagCursor = cr.query(Uri.withAppendedPath(TagContract.tagUri, links.getString(0)), null, null, null, null);
            if (tagCursor.moveToFirst())
            {
                event.addTag(TagContract.fromCursor(tagCursor));
            }
            tagCursor.close();
        }
        links.close();

        Cursor names = cr.query(TagDescriptionEventContract.CONTENT_URI, null, "eventId = ?", new String[] {eventId}, null);
        while (names.moveToNext())
        {
            // Names that are not linked yet become HTTag objects holding only the name, and they
            // come after the linked tags.
            event.addTag(new HTTag(TagDescriptionEventContract.getDescription(names)));
        }
        names.close();
    }
}

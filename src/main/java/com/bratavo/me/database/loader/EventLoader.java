/*
 * Builds the list of events that fall in a date range and belong to a loaded calendar, sorted by
 * start date. load runs fixed steps: loadCalendars fills calendars, then loadEvents fills events.
 * removeOrphanEvents then colours the events and filters them against the calendars, and the list
 * is sorted. Both lists are fields replaced on each load, and the returned list is the events
 * field itself, so calls to load on one instance share that state.
 */
package com.bratavo.me.database.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTRepeating;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EventLoader
{
    private ArrayList<HTCalendar> calendars;
    private ArrayList<HTEvent> events;
    /**
     * When true, only calendars whose visible column is "1" are loaded, so events of hidden
     * calendars are dropped later as orphans. The no-argument constructor sets it to true.
     */
    private boolean visibleOnly;

    public EventLoader(boolean visibleOnly)
    {
        this.visibleOnly = visibleOnly;
    }

    public EventLoader()
    {
        this(true);
    }

    public List<HTEvent> load(Context context, Date startDate, Date endDate)
    {
        loadCalendars(context);
        loadEvents(context, startDate, endDate);
        // Must come after both queries, because each event's calendarId is matched against the
        // full calendar list.
        removeOrphanEvents();
        // Uses a raw Comparator that casts both elements to HTEvent and compares start dates.
        // Events with equal starts keep their query order, because Collections.sort is stable.
        Collections.sort(events, new Comparator()
        {
            @Override
            public int compare(Object a1, Object a2)
            {
                return compareDates((HTEvent) a1, (HTEvent) a2);
            }

            private int compareDates(HTEvent e1, HTEvent e2)
            {
                return e1.getStartDate().compareTo(e2.getStartDate());
            }
        });
        return events;
    }

    private void loadCalendars(Context context)
    {
        calendars = new ArrayList<HTCalendar>();

        String selection;
        String[] selectionArgs;
        if (visibleOnly)
        {
            selection = "syncAction <> ? AND visible = ?";
            selectionArgs = new String[] {HTItem.Action.TO_DELETE.toString(), "1"};
        }
        else
        {
            selection = "syncAction <> ?";
            selectionArgs = new String[] {HTItem.Action.TO_DELETE.toString()};
        }
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(CalendarContract.calendarUri, null, selection, selectionArgs, null);

        if (!cursor.moveToFirst())
        {
            cursor.close();
        }
        else
        {
            collectCalendars(cursor);
            cursor.close();
        }
    }

    private void collectCalendars(Cursor cursor)
    {
        do
        {
            HTCalendar calendar = CalendarContract.fromCursor(cursor);
            calendars.add(calendar);
        } while (cursor.moveToNext());
    }

    private void loadEvents(Context context, Date startDate, Date endDate)
    {
        events = new ArrayList<HTEvent>();

        String start = EventContract.formatDateTime(startDate);
        String end = EventContract.formatDateTime(endDate);
        // Keeps events that start inside the range, end inside it, or start before it and end
        // after it. For a one-day range, an event running from the day before to the day after
        // passes only through the third clause. The last clause keeps rows whose repeating value
        // equals NEVER's value or whose repeatingEvent is not 0.
        String selection = "syncAction <> ? " +
                "AND (((startDate >= ? AND startDate <= ?) " +
                    "OR (endDate >= ? AND endDate <= ?)) " +
                    "OR (startDate < ? AND endDate > ?)) " +
                "AND ((repeating = ?) OR (repeatingEvent <> ?))";
        // Values must follow the placeholder order: the start and end pair appears three times.
        String[] selectionArgs = {HTItem.Action.TO_DELETE.toString(), start, end, start, end, start, end, String.valueOf(HTRepeating.NEVER.getValue()), "0"};
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(EventContract.eventUri, null, selection, selectionArgs, null);

        if (!cursor.moveToFirst())
        {
            cursor.close();
        }
        else
        {
            collectEvents(cursor);
            cursor.close();
        }
    }

    private void collectEvents(Cursor cursor)
    {
        do
        {
            HTEvent event = EventContract.fromCursor(cursor);
            events.add(event);
        } while (cursor.moveToNext());
    }

    // Gives each event its calendar's colour and drops events whose calendar was not loaded.
    private void removeOrphanEvents()
    {
        // Walks from the end so that removing an event does not shift positions still to be
        // visited.
        for (int position = events.size() - 1; position >= 0; position--)
        {
            HTEvent event = events.get(position);
            boolean found = false;
            for (HTCalendar calendar : calendars)
            {
                if (event.getCalendarId().equals(calendar.getIdentifier()))
                {
                    event.setColor(calendar.getColor());
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                events.remove(event);
            }
        }
    }
}

/*
 * Loads, on a background thread, every calendar whose syncAction is not TO_DELETE and returns them
 * as a list of HTCalendar. onStartLoading forces a fresh query each time the loader starts, and
 * onStopLoading cancels one in flight. queryCalendars replaces the calendars field with a new
 * list, and collectCalendars fills it from the cursor one row at a time.
 */
package com.bratavo.me.database.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTItem;

import java.util.ArrayList;
import java.util.List;

public class AllCalendarsLoader extends AsyncTaskLoader
{
    private List<HTCalendar> calendars;

    @Override
    public Object loadInBackground()
    {
        return queryCalendars();
    }

    public AllCalendarsLoader(Context context)
    {
        super(context);
    }

    @Override
    protected void onStartLoading()
    {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public List<HTCalendar> queryCalendars()
    {
        calendars = new ArrayList<HTCalendar>();

        String selection = "syncAction <> ?";
        String[] selectionArgs = {HTItem.Action.TO_DELETE.toString()};
        ContentResolver cr = getContext().getContentResolver();
        Cursor cursor = cr.query(CalendarContract.calendarUri, null, selection, selectionArgs, null);

        // An empty result returns an empty list. collectCalendars reads in a do-while loop, so it
        // may run only after moveToFirst has placed the cursor on a row.
        if (!cursor.moveToFirst())
        {
            cursor.close();
        }
        else
        {
            collectCalendars(cursor);
            cursor.close();
        }

        return calendars;
    }

    private void collectCalendars(Cursor cursor)
    {
        do
        {
            HTCalendar calendar = CalendarContract.fromCursor(cursor);
            calendars.add(calendar);
        } while (cursor.moveToNext());
    }
}

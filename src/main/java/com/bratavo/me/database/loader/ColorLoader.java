/*
 * Looks up one calendar by appending calendarId to the calendar URI and returns its colour. It
 * returns HTColor.NULL when no row comes back. The query runs in the background, is forced on each
 * start and is cancelled on stop.
 */
package com.bratavo.me.database.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTColor;

public class ColorLoader extends AsyncTaskLoader
{
    private final String calendarId;

    @Override
    public Object loadInBackground()
    {
        return loadColor();
    }

    public ColorLoader(Context context, String calendarId)
    {
        super(context);
        this.calendarId = calendarId;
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

    public HTColor loadColor()
    {
        Uri uri = Uri.withAppendedPath(CalendarContract.calendarUri, calendarId);
        ContentResolver cr = getContext().getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);

        if (!cursor.moveToFirst())
        {
            cursor.close();
            return HTColor.NULL;
        }

        // Only the first row is read, and the cursor is closed before the colour is handed back.
        HTCalendar calendar = CalendarContract.fromCursor(cursor);
        cursor.close();
        return calendar.getColor();
    }
}

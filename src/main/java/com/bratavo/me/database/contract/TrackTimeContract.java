/*
 * Writes and reads track-time rows through the content resolver at tracktimeUri. insert stores a
 * trackId with a time in minutes, and deleteByTrackId removes every row for one track. readTime
 * turns the time column of the cursor's current row back into an HTTime.
 */
package com.bratavo.me.database.contract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bratavo.me.model.HTTime;

public class TrackTimeContract extends HTContract implements BaseColumns
{
    public static final String nullString = null;

    public static final Uri tracktimeUri = Uri.withAppendedPath(baseUri, "tracktime");
    public static final Uri trackUri = Uri.withAppendedPath(tracktimeUri, "track");

    public static int deleteByTrackId(String trackId, Context context)
    {
        String[] selectionArgs = {trackId};
        // Returns the row count the resolver reports as deleted, so a trackId with no rows gives
        // 0.
        return context.getContentResolver().delete(tracktimeUri, "trackId = ?", selectionArgs);
    }

    /**
     * Only the minute count of the HTTime is stored, so readTime rebuilds the value from whole
     * minutes and nothing finer survives.
     */
    public static void insert(String trackId, HTTime time, Context context)
    {
        int minutes = time.getMinutes();
        insert(trackId, minutes, context);
    }

    public static void insert(String trackId, int time, Context context)
    {
        ContentValues values = buildValues(trackId, time);
        context.getContentResolver().insert(tracktimeUri, values);
    }

    private static ContentValues buildValues(String trackId, int time)
    {
        ContentValues values = new ContentValues();
        values.put("trackId", trackId);
        values.put("time", time);
        return values;
    }

    public static HTTime readTime(Cursor cursor)
    {
        int minutes = readInt(cursor, "time");
        return HTTime.fromMinutes(minutes);
    }
}

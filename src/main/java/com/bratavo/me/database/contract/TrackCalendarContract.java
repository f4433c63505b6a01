/*
 * Maintains the table that links tracks to calendars by id, one row per pair. TrackContract fills
 * it when a track is inserted and clears it through deleteByTrack when the track is removed. No
 * bus messages are posted here.
 */
package com.bratavo.me.database.contract;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class TrackCalendarContract implements BaseColumns {

    public static final String nullValue = null;

    public static final Uri baseUri = Uri.withAppendedPath(HTContract.baseUri, "trackcalendar");
    public static final Uri trackUri = Uri.withAppendedPath(baseUri, "track");

    public static void linkCalendarToTrack(String trackId, String calendarId, Context context) {
        ContentValues values = buildLinkValues(trackId, calendarId);
        context.getContentResolver().insert(baseUri, values);
    }

    private static ContentValues buildLinkValues(String trackId, String calendarId) {
        ContentValues values = new ContentValues();
        values.put("trackId", trackId);
        values.put("calendarId", calendarId);
        return values;
    }

    /**
     * Returns the number of links removed for the track, which is zero when it had none.
     */
    public static int deleteByTrack(String trackId, Context context) {
        return context.getContentResolver()
                .delete(baseUri, "trackId = ?", new String[]{trackId});
    }

}

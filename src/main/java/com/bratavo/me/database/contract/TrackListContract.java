/*
 * Maintains the table that links tracks to lists by id. TrackContract inserts one row for each
 * included tag of a track and removes them all with deleteByTrack. Nothing is posted on the bus.
 */
package com.bratavo.me.database.contract;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class TrackListContract implements BaseColumns {

    public static final String nullValue = null;

    public static final Uri baseUri = Uri.withAppendedPath(HTContract.baseUri, "tracklist");
    public static final Uri trackUri = Uri.withAppendedPath(baseUri, "track");

    public static void linkListToTrack(String trackId, String listId, Context context) {
        ContentValues values = buildListValues(trackId, listId);
        context.getContentResolver().insert(baseUri, values);
    }

    private static ContentValues buildListValues(String trackId, String listId) {
        ContentValues values = new ContentValues();
        values.put("trackId", trackId);
        values.put("listId", listId);
        return values;
    }

    /**
     * Returns the number of rows removed, which is zero when the track had none.
     */
    public static int deleteByTrack(String trackId, Context context) {
        return context.getContentResolver()
                .delete(baseUri, "trackId = ?", new String[]{trackId});
    }

}

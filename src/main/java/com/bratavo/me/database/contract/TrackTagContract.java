/*
 * Maintains the table that links tracks to tags by id. TrackContract stores a track's excluded
 * tags here and removes them with deleteByTrack. Nothing is posted on the bus.
 */
package com.bratavo.me.database.contract;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class TrackTagContract implements BaseColumns {

    public static final String nullValue = null;

    public static final Uri baseUri = Uri.withAppendedPath(HTContract.baseUri, "tracktag");
    public static final Uri trackUri = Uri.withAppendedPath(baseUri, "track");

    public static void linkTagToTrack(String trackId, String tagId, Context context) {
        ContentValues values = buildTagValues(trackId, tagId);
        context.getContentResolver().insert(baseUri, values);
    }

    private static ContentValues buildTagValues(String trackId, String tagId) {
        ContentValues values = new ContentValues();
        values.put("trackId", trackId);
        values.put("tagId", tagId);
        return values;
    }

    /**
     * Returns the number of rows removed, which is zero when none matched.
     */
    public static int deleteByTrack(String trackId, Context context) {
        return context.getContentResolver()
                .delete(baseUri, "trackId = ?", new String[]{trackId});
    }

}

/*
 * Maintains the table that links tracks to energy levels. Each HTEnergy is stored as its numeric
 * value and turned back into an HTEnergy by energyFromCursor. TrackContract inserts these rows for
 * each track and removes them with deleteByTrack.
 */
package com.bratavo.me.database.contract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bratavo.me.model.HTEnergy;

public class TrackEnergyContract extends HTContract implements BaseColumns {

    public static final String nullValue = null;

    /**
     * Named baseUri2 because baseUri is inherited from HTContract and is the base that this path
     * is appended to.
     */
    public static final Uri baseUri2 = Uri.withAppendedPath(baseUri, "trackenergy");
    public static final Uri trackUri = Uri.withAppendedPath(baseUri2, "track");

    public static void linkEnergyToTrack(String trackId, HTEnergy energy, Context context) {
        linkEnergyValueToTrack(trackId, energy.getValue(), context);
    }

    public static void linkEnergyValueToTrack(String trackId, int energyValue, Context context) {
        ContentValues values = buildEnergyValues(trackId, energyValue);
        context.getContentResolver().insert(baseUri2, values);
    }

    private static ContentValues buildEnergyValues(String trackId, int energyValue) {
        ContentValues values = new ContentValues();
        values.put("trackId", trackId);
        values.put("energy", energyValue);
        return values;
    }

    /**
     * The cursor must be positioned on a row that has an energy column.
     */
    public static HTEnergy energyFromCursor(Cursor cursor) {
        return HTEnergy.fromValue(readInt(cursor, "energy"));
    }

    /**
     * Returns the number of energy links removed for the track, which is zero when it had none.
     */
    public static int deleteByTrack(String trackId, Context context) {
        return context.getContentResolver()
                .delete(baseUri2, "trackId = ?", new String[]{trackId});
    }

}

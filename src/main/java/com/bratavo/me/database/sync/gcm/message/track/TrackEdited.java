/*
 * Applies an edited track from JSON by removing the local track with its id and inserting the new
 * version.
 */
package com.bratavo.me.database.sync.gcm.message.track;

import android.content.Context;

import com.bratavo.me.database.contract.TrackContract;

import org.json.JSONObject;

/**
 * Message für das Bearbeiten eines Tracks
 */
public class TrackEdited extends TrackSyncMessage {
    public TrackEdited(JSONObject trackJSON) {
        super(trackJSON);
    }

    public void apply(Context ctx){
        // Track is null when the JSON could not be parsed, and then neither call runs.
        if (track == null) {
            return;
        }
        // Removal comes first, by id, and both calls get false as their third argument.
        TrackContract.removeTrack(track.getId(), ctx, false);
        TrackContract.insertTrack(track, ctx, false);
    }
}

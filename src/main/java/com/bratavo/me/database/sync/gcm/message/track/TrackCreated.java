/*
 * Wraps a new track and, in apply, writes it to the local track store through createTrack.
 */
package com.bratavo.me.database.sync.gcm.message.track;

import android.content.Context;

import com.bratavo.me.database.contract.TrackContract;
import com.bratavo.me.model.HTTrack;

import org.json.JSONObject;

/**
 * Message für das Erstellen eines Tracks
 */
public class TrackCreated extends TrackSyncMessage {

    public TrackCreated(HTTrack htTrack) {
        super(htTrack);
    }
    public TrackCreated(JSONObject trackJSON) {
        super(trackJSON);
    }

    public void apply(Context ctx){
        // Track is null when the base constructor failed to parse the JSON, and then apply does
        // nothing.
        if (track == null) {
            return;
        }
        TrackContract.createTrack(track, ctx);
    }
}

/*
 * Holds the id of a track to delete; apply removes it locally by that id, and the track field
 * holds a stub carrying only the id.
 */
package com.bratavo.me.database.sync.gcm.message.track;

import android.content.Context;

import com.bratavo.me.database.contract.TrackContract;
import com.bratavo.me.model.HTTrack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message für das Löschen eines Tracks
 */
public class TrackDeleted extends TrackSyncMessage {

    /**
     * Final, so each constructor path must assign it exactly once, which is why the JSON
     * constructor collects the id in a local variable first.
     */
    private final String trackId;

    public TrackDeleted(JSONObject trackJSON) {
        super(trackJSON);

        // Id auslesen
        String trackId = null;
        try {
            trackId = trackJSON.getString("_id");
            // Replaces the track parsed by the base constructor with one holding only the id.
            track = HTTrack.newBuilder().setId(trackId).build();
        } catch (JSONException e) {
            // A missing _id leaves trackId null and track as the base parse left it.
            trackId = null;
        }
        this.trackId = trackId;
    }

    public TrackDeleted(String trackId) {
        super((HTTrack) null); // Cast wählt den HTTrack-Konstruktor
        this.trackId = trackId;
        track = HTTrack.newBuilder().setId(trackId).build();
    }

    public void apply(Context ctx){
        TrackContract.deleteTrack(trackId, ctx);
    }
}

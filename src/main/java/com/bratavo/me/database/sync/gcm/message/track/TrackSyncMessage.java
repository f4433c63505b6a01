/*
 * Base for track sync messages: the constructors set the shared protected track, which subclasses
 * read in apply.
 */
package com.bratavo.me.database.sync.gcm.message.track;

import com.bratavo.me.api.track.Track;
import com.bratavo.me.database.sync.gcm.message.SyncMessage;
import com.bratavo.me.model.HTTrack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base-message für GCMSync
 */
public abstract class TrackSyncMessage extends SyncMessage  {

    protected HTTrack track;

    /**
     * Konstruktor der aus JSON Object baut
     */
    public TrackSyncMessage(JSONObject trackJSON) {
        try {
            // A JSONException is swallowed, leaving track null, a case TrackCreated and
            // TrackEdited check for in apply.
            this.track = Track.parseTrack(trackJSON);
        } catch (JSONException e) {
        }
    }

    public TrackSyncMessage(HTTrack track) {
        // May be null, as TrackDeleted passes null here and sets track itself afterwards.
        this.track = track;
    }

    public HTTrack getTrack() {
        return track;
    }
}

/*
 * Supplies the tag field shared by the tag messages. The tag is parsed from JSON with the API's
 * Tag.parseTag or taken as given, and TagDeleted uses the second path with a placeholder tag.
 */
package com.bratavo.me.database.sync.gcm.message.tag;

import com.bratavo.me.api.tag.Tag;
import com.bratavo.me.database.sync.gcm.message.SyncMessage;
import com.bratavo.me.model.HTTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base-message für GCMSync
 */
public abstract class TagSyncMessage extends SyncMessage {

    protected HTTag tag;

    /**
     * A JSONException leaves the tag null.
     */
    public TagSyncMessage(JSONObject jsonTag) {
        try {
            this.tag = Tag.parseTag(jsonTag);
        } catch (JSONException e) {
        }
    }

    public TagSyncMessage(HTTag tag) {
        this.tag = tag;
    }

    public HTTag getTag() {
        return tag;
    }
}

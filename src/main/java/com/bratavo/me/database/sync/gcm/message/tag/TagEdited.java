/*
 * Upserts a tag parsed from JSON through TagContract and then posts this message on the bus.
 * Unlike the list and calendar edits, the change is announced.
 */
package com.bratavo.me.database.sync.gcm.message.tag;

import android.content.Context;

import com.bratavo.me.HTApplication;
import com.bratavo.me.database.contract.TagContract;

import org.json.JSONObject;

/**
 * Message für das Anpassen eines Tags
 */
public class TagEdited extends TagSyncMessage {

    public TagEdited(JSONObject jsonTag) {
        super(jsonTag);
    }

    public void update(Context ctx) {
        TagContract.upsert(tag, ctx);
        HTApplication.getBus().post(this);
    }
}

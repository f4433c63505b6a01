/*
 * Stores a tag parsed from JSON and then posts this message on the bus. There is no constructor
 * taking an HTTag, so this message can only be built from JSON.
 */
package com.bratavo.me.database.sync.gcm.message.tag;

import android.content.Context;

import com.bratavo.me.HTApplication;
import com.bratavo.me.database.contract.TagContract;

import org.json.JSONObject;

/**
 * Message für das Anlegen eines Tags
 */
public class TagCreated extends TagSyncMessage {

    public TagCreated(JSONObject jsonTag) {
        super(jsonTag);
    }

    public void store(Context ctx) {
        TagContract.insertTag(tag, ctx);
        HTApplication.getBus().post(this);
    }
}

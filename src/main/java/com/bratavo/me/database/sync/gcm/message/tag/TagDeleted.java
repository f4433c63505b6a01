/*
 * Marks a tag deleted through TagContract.markDeleted and then posts this message on the bus. The
 * tag is a placeholder HTTag built from the push's "_id" with an empty name. When "_id" is absent,
 * its id is null.
 */
package com.bratavo.me.database.sync.gcm.message.tag;

import android.content.Context;

import com.bratavo.me.HTApplication;
import com.bratavo.me.database.contract.TagContract;
import com.bratavo.me.model.HTTag;

import org.json.JSONObject;

/**
 * Message für das Löschen eines Tags; the push carries its id as "_id".
 */
public class TagDeleted extends TagSyncMessage {

    public TagDeleted(JSONObject jsonTag) {
        super(new HTTag(jsonTag.optString("_id", null), ""));
    }

    public void delete(Context ctx) {
        TagContract.markDeleted(tag, ctx);
        HTApplication.getBus().post(this);
    }
}

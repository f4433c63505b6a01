/*
 * Applies an edited list locally by passing it to ListContract.upsert. The list comes from pushed
 * JSON or a given HTList, and nothing is posted on the bus.
 */
package com.bratavo.me.database.sync.gcm.message.list;

import android.content.Context;

import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.model.HTList;

import org.json.JSONObject;

/**
 * A list was changed.
 */
public class ListEdited extends ListSyncMessage {
    public ListEdited(JSONObject jsonList) {
        super(jsonList);
    }

    public ListEdited(HTList list) {
        super(list);
    }

    public void update(Context ctx) {
        ListContract.upsert(list, ctx);
    }
}

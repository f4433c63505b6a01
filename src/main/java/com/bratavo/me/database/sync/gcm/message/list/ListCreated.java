/*
 * Stores a newly created list locally and then posts this message on the bus, so subscribers are
 * told after the insert has run. The message is built from pushed JSON or from an HTList.
 */
package com.bratavo.me.database.sync.gcm.message.list;

import android.content.Context;

import com.bratavo.me.HTApplication;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.model.HTList;

import org.json.JSONObject;

/**
 * A list was created.
 */
public class ListCreated extends ListSyncMessage {
    public ListCreated(JSONObject jsonList) {
        super(jsonList);
    }

    public ListCreated(HTList list) {
        super(list);
    }

    public void store(Context ctx) {
        ListContract.insertList(list, ctx);
        HTApplication.getBus().post(this);
    }
}

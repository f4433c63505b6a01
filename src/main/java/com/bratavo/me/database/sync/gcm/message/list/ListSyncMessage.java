/*
 * Supplies the list field shared by ListCreated, ListEdited and ListDeleted. It is filled by
 * parsing JSON or by taking a given HTList, and subclasses may replace it.
 */
package com.bratavo.me.database.sync.gcm.message.list;

import com.bratavo.me.api.list.List;
import com.bratavo.me.database.sync.gcm.message.SyncMessage;
import com.bratavo.me.model.HTList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the list messages: the list a change is about.
 */
public abstract class ListSyncMessage extends SyncMessage {

    protected HTList list;

    /**
     * A JSONException leaves the list null.
     */
    public ListSyncMessage(JSONObject jsonList) {
        try {
            // List here is the app's API class, imported from com.bratavo.me.api.list, not
            // java.util.List.
            this.list = List.parseList(jsonList);
        } catch (JSONException e) {
        }
    }

    public ListSyncMessage(HTList list) {
        this.list = list;
    }

    public HTList getList() {
        return list;
    }
}

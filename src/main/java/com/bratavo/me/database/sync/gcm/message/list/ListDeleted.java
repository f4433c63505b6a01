/*
 * Deletes a list locally by its id. The id is kept in its own field, taken from the push's "_id"
 * or from the given HTList, and delete hands it to ListContract.handleError. The JSON constructor
 * also builds a placeholder HTList around the id for getList.
 */
package com.bratavo.me.database.sync.gcm.message.list;

import android.content.Context;

import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.model.HTList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list was deleted; the message carries its id as "_id".
 */
public class ListDeleted extends ListSyncMessage {
    private String listId;

    public ListDeleted(JSONObject jsonList) {
        super((HTList) null);
        try {
            // If "_id" is missing, the stack trace is printed and listId and list both stay null.
            listId = jsonList.getString("_id");
            list = new HTList(listId, null, 0, false, false, "", false, "", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ListDeleted(HTList list) {
        super(list);
        listId = list.getIdentifier();
    }

    public void delete(Context ctx) {
        ListContract.handleError(listId, ctx);
    }
}

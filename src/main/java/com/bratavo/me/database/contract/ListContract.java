package com.bratavo.me.database.contract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bratavo.me.HTApplication;
import com.bratavo.me.database.sync.gcm.message.list.ListCreated;
import com.bratavo.me.database.sync.gcm.message.list.ListDeleted;
import com.bratavo.me.database.sync.gcm.message.list.ListEdited;
import com.bratavo.me.model.HTItem.Action;
import com.bratavo.me.model.HTList;

/**
 * Maps HTList to and from list rows, whose columns are named as the wire's fields; stack holds
 * the parent stack's id.
 */
public class ListContract extends HTContract implements BaseColumns {

    public static final Uri listUri = Uri.withAppendedPath(baseUri, "list");

    /**
     * The drawer's lists and folders, in their order.
     */
    public static final Uri leftMenuUri = Uri.withAppendedPath(baseUri, "special/leftmenu");

    /**
     * Bus message that carries the list, still holding its old id, together with the new id, so
     * listeners can re-key it.
     */
    public static class ListIdUpdated {
        private HTList list;
        private String newSyncId;

        public ListIdUpdated(HTList list, String newSyncId) {
            this.list = list;
            this.newSyncId = newSyncId;
        }

        public HTList getList() {
            return list;
        }

        public String getNewSyncId() {
            return newSyncId;
        }
    }

    public static ContentValues toValues(HTList list) {
        ContentValues values = new ContentValues();
        values.put("s_id", list.getIdentifier());
        values.put("description", list.getTitle());
        values.put("position", list.getOrder());
        values.put("deleted", list.isDeleted());
        values.put("isStack", list.isStack());
        values.put("stack", list.getStackId());
        values.put("fixed", list.isFixed());
        values.put("icon", list.getIcon());
        values.put("isOpen", list.isOpen());
        values.put("syncAction", list.getAction().getValue());
        return values;
    }

    public static HTList fromCursor(Cursor cursor) {
        return new HTList(readString(cursor, "s_id"),
                readString(cursor, "description"),
                readInt(cursor, "position"),
                readBoolean(cursor, "deleted"),
                readBoolean(cursor, "isStack"),
                readString(cursor, "stack"),
                Action.fromValue(readInt(cursor, "syncAction")),
                readBoolean(cursor, "fixed"),
                readString(cursor, "icon"),
                readBoolean(cursor, "isOpen"));
    }

    private static Uri listIdUri(String listId) {
        return Uri.withAppendedPath(listUri, listId);
    }

    /**
     * The row is marked TO_CREATE so that the sync layer sees it as new; the value is written
     * into the row directly, and the list object keeps its own action.
     */
    public static void createList(HTList list, Context context) {
        ContentValues values = toValues(list);
        values.put("syncAction", Action.TO_CREATE.getValue());
        context.getContentResolver().insert(listUri, values);
        HTApplication.getBus().post(new ListCreated(list));
    }

    /**
     * Stores a change made on the device, such as its order or whether a folder is open, and
     * marks it TO_UPDATE for the sync layer.
     */
    public static void updateList(HTList list, Context context) {
        ContentValues values = toValues(list);
        values.put("syncAction", Action.TO_UPDATE.getValue());
        context.getContentResolver().update(listIdUri(list.getIdentifier()), values, null, null);
        HTApplication.getBus().post(new ListEdited(list));
    }

    public static void insertList(HTList list, Context context) {
        context.getContentResolver().insert(listUri, toValues(list));
    }

    /**
     * A list already stored under its id is overwritten (ListEdited), any other is inserted
     * (ListCreated).
     */
    public static void upsert(HTList list, Context context) {
        Cursor cursor = context.getContentResolver().query(listIdUri(list.getIdentifier()), null, null, null, null);
        boolean stored = cursor != null && cursor.moveToFirst();
        if (cursor != null) cursor.close();
        if (stored) {
            context.getContentResolver().update(listIdUri(list.getIdentifier()), toValues(list), null, null);
            HTApplication.getBus().post(new ListEdited(list));
        } else {
            insertList(list, context);
            HTApplication.getBus().post(new ListCreated(list));
        }
    }

    /**
     * The server reported the list deleted: the row goes, and the provider removes its tasks with
     * it; ListDeleted is posted.
     */
    public static void handleError(String deletedId, Context context) {
        context.getContentResolver().delete(listIdUri(deletedId), null, null);
        HTApplication.getBus().post(new ListDeleted(new HTList(deletedId, null, 0, false, false, "", false, "", false)));
    }

    /**
     * The row is addressed by its temporary id, then takes the server id and is marked SYNC. The
     * list object keeps its old id; the tasks follow through the table's trigger.
     */
    public static void markCreated(HTList list, String serverId, Context context) {
        ContentValues values = new ContentValues();
        values.put("s_id", serverId);
        values.put("syncAction", Action.SYNC.getValue());
        context.getContentResolver().update(listIdUri(list.getIdentifier()), values, null, null);

        HTApplication.getBus().post(new ListIdUpdated(list, serverId));
    }

    public static void markUpdated(HTList list, Context context) {
        ContentValues values = new ContentValues();
        values.put("syncAction", Action.SYNC.getValue());
        context.getContentResolver().update(listIdUri(list.getIdentifier()), values, null, null);
    }

    /**
     * The server has deleted the list, so the row marked TO_DELETE is removed for good.
     */
    public static void markDeleted(HTList list, Context context) {
        context.getContentResolver().delete(listIdUri(list.getIdentifier()), null, null);
    }
}

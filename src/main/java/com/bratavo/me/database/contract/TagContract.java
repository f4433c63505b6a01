/*
 * Converts HTTag objects to and from tag rows and applies the sync layer's results: upsert for
 * tags from the server, and markCreated, markUpdated and markDeleted once the server has answered.
 * Unlike ListContract, none of these writes posts a bus event.
 */
package com.bratavo.me.database.contract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bratavo.me.model.HTItem.Action;
import com.bratavo.me.model.HTTag;

/**
 * Maps HTTag to and from tag rows: s_id holds the identifier and description the name.
 */
public class TagContract extends HTContract implements BaseColumns {

    public static final Uri tagUri = Uri.withAppendedPath(baseUri, "tag");

    public static final String nullValue = null;

    public static ContentValues toValues(HTTag tag) {
        ContentValues values = new ContentValues();
        values.put("s_id", tag.getIdentifier());
        values.put("description", tag.getName());
        values.put("syncAction", tag.getAction().getValue());
        return values;
    }

    public static HTTag fromCursor(Cursor cursor) {
        // The two-argument constructor takes no action, so the action is set afterwards from the
        // stored int.
        HTTag tag = new HTTag(readString(cursor, "s_id"), readString(cursor, "description"));
        tag.setAction(Action.fromValue(readInt(cursor, "syncAction")));
        return tag;
    }

    public static void insertTag(HTTag tag, Context context) {
        context.getContentResolver().insert(tagUri, toValues(tag));
    }

    /**
     * A tag already stored under its id is overwritten, any other is inserted.
     */
    public static void upsert(HTTag tag, Context context) {
        Uri uri = Uri.withAppendedPath(tagUri, tag.getIdentifier());
        // update returns the number of rows changed. Zero means no row has this id, so the tag is
        // inserted; an existing tag costs only this one call.
        if (context.getContentResolver().update(uri, toValues(tag), null, null) == 0) {
            insertTag(tag, context);
        }
    }

    /**
     * The row is addressed by its temporary id, then takes the server id and is marked SYNC. The
     * table's trigger moves the task links along.
     */
    public static void markCreated(HTTag tag, String serverId, Context context) {
        ContentValues values = new ContentValues();
        // Once s_id changes, the old identifier no longer finds the row, although the tag object
        // itself still carries that old identifier.
        values.put("s_id", serverId);
        values.put("syncAction", Action.SYNC.getValue());
        context.getContentResolver().update(Uri.withAppendedPath(tagUri, tag.getIdentifier()), values, null, null);
    }

    public static void markUpdated(HTTag tag, Context context) {
        // The in-memory tag is set to SYNC as well, so it stays in step with the row.
        tag.setAction(Action.SYNC);
        ContentValues values = new ContentValues();
        values.put("syncAction", Action.SYNC.getValue());
        context.getContentResolver().update(Uri.withAppendedPath(tagUri, tag.getIdentifier()), values, null, null);
    }

    /**
     * The server has deleted the tag, so the row marked TO_DELETE is removed for good.
     */
    public static void markDeleted(HTTag tag, Context context) {
        context.getContentResolver().delete(Uri.withAppendedPath(tagUri, tag.getIdentifier()), null, null);
    }
}

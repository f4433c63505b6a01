/*
 * Stores, reads and removes pending links between an event id and a tag name, as plain string
 * pairs. FullEventLoader reads these rows and turns each name into a tag that has no id.
 */
package com.bratavo.me.database.contract;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;

/**
 * Tags linked to a event by name while no tag of that name is stored yet. TagSync links them once
 * the tag exists and then removes the row.
 */
public class TagDescriptionEventContract extends HTContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "tagdescriptionevent");

    public static final String NULL_COLUMN_HACK = null;

    /**
     * Both getters read the cursor's current row, so the caller must already have moved the cursor
     * onto a row.
     */
    public static String getDescription(Cursor cursor) {
        return readString(cursor, "tagDescription");
    }

    public static String getEventId(Cursor cursor) {
        return readString(cursor, "eventId");
    }

    private static ContentValues buildValues(String eventId, String description) {
        ContentValues values = new ContentValues();
        values.put("tagDescription", description);
        values.put("eventId", eventId);
        return values;
    }

    public static void insertTagLink(String eventId, String description, Context context) {
        context.getContentResolver().insert(CONTENT_URI, buildValues(eventId, description));
    }

    /**
     * Writes the same row as insertTagLink through the given client; a RemoteException is printed
     * and the method returns normally.
     */
    public static void insertTagLinkWithClient(String eventId, String description, ContentProviderClient client) {
        try {
            client.insert(CONTENT_URI, buildValues(eventId, description));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns how many rows were removed, which is zero when the event had no pending names.
     */
    public static int deleteByEvent(String eventId, Context context) {
        return context.getContentResolver().delete(CONTENT_URI, "eventId = ?", new String[]{eventId});
    }

    /**
     * Removes every row pairing this event with this name, so a pair inserted twice loses both
     * copies.
     */
    public static int delete(String eventId, String description, Context context) {
        return context.getContentResolver().delete(CONTENT_URI,
                "eventId = ? AND tagDescription = ?", new String[]{eventId, description});
    }
}

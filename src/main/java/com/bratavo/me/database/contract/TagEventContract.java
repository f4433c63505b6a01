/*
 * Maintains the table that links tags to events, through content URIs under the shared base URI. A
 * tag can be linked by its description, which is first resolved to the tag's s_id through
 * TagContract, or directly by id through insertLink. unlinkTag removes one tag and event pair, and
 * deleteByEvent drops every link of an event. Only deleteByEvent posts a bus message, an
 * EventEdited, and only when at least one row was removed.
 */
package com.bratavo.me.database.contract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.bratavo.me.HTApplication;
import com.bratavo.me.database.sync.gcm.message.event.EventEdited;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagEventContract implements BaseColumns {

    public static final String nullValue = null;

    /**
     * Link rows are inserted and deleted through this URI; eventUri and trackUri are further paths
     * appended to it.
     */
    public static final Uri baseUri = Uri.withAppendedPath(HTContract.baseUri, "tagevent");
    public static final Uri eventUri = Uri.withAppendedPath(baseUri, "event");
    public static final Uri trackUri = Uri.withAppendedPath(baseUri, "track");

    /**
     * Returns false without inserting when no tag has exactly this description. With several
     * matches, the first row's s_id is linked.
     */
    public static boolean linkTagByDescription(String eventId, String tagDescription, Context context) {
        Cursor tagCursor = context.getContentResolver().query(
                TagContract.tagUri,
                new String[]{"s_id"},
                        "description = ?",
                new String[]{tagDescription},
                null);

        if (!tagCursor.moveToFirst()) {
            tagCursor.close();
            return false;
        }

        String tagId = tagCursor.getString(0);
        tagCursor.close();
        insertLink(eventId, tagId, context);
        return true;
    }

    /**
     * Returns the number of link rows removed, which is zero when the pair was not linked.
     */
    public static int unlinkTag(String eventId, String tagId, Context context) {
        return context.getContentResolver().delete(
                baseUri,
                buildSelection(nullValue),
                appendArgs(tagId, eventId, null));
    }

    /**
     * With a null or empty selection only the identifier clause is returned, which is what
     * unlinkTag relies on by passing nullValue.
     */
    private static String buildSelection(String selection) {
        String identifier = "tagId = ? AND eventId = ?";
        return !TextUtils.isEmpty(selection) ?
                selection + " AND " + identifier :
                identifier;
    }

    /**
     * Arguments must follow the order of the placeholders: caller arguments first, then tagId,
     * then eventId. For example, {"x"} with tag "t1" and event "e1" gives {"x", "t1", "e1"}.
     */
    private static String[] appendArgs(String tagId, String eventId, String[] selectionArgs) {
        String[] append;
        if (selectionArgs == null || selectionArgs.length == 0) {
            append = new String[]{tagId, eventId};
        } else {
            List<String> newArgs = new ArrayList<>(Arrays.asList(selectionArgs));
            newArgs.add(tagId);
            newArgs.add(eventId);
            append = newArgs.toArray(new String[newArgs.size()]);
        }
        return append;
    }

    public static Uri insertLink(String eventId, String tagId, Context context) {
        ContentValues values = new ContentValues();
        values.put("tagId", tagId);
        values.put("eventId", eventId);
        return context.getContentResolver().insert(baseUri, values);
    }

    /**
     * Returns the number of links removed for the event; the posted EventEdited carries only the
     * event id.
     */
    public static int deleteByEvent(String eventId, Context context) {
        int count = context.getContentResolver()
                .delete(baseUri, "eventId = ?", new String[]{eventId});
        if (count != 0) {
            HTApplication.getBus().post(new EventEdited(eventId));
        }
        return count;
    }

}

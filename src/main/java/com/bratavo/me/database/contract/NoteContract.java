/*
 * Turns an HTNote into a note row and inserts it, either through the context's resolver or through
 * a given ContentProviderClient. The date is stored as a day string that FullTaskLoader parses
 * back with java.sql.Date.valueOf, so both sides must keep the same pattern.
 */
package com.bratavo.me.database.contract;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;

import com.bratavo.me.model.HTNote;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Maps HTNote to note rows. The note's category holds the id of its task.
 */
public class NoteContract extends HTContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(baseUri, "note");

    public static final String c_taskId = "taskId";

    /**
     * Uses a new formatter on each call, since SimpleDateFormat is not thread-safe. It formats in
     * the default time zone and drops the time of day.
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    public static ContentValues toValues(HTNote note) {
        ContentValues values = new ContentValues();
        values.put("title", note.getTitle());
        values.put("description", note.getContent());
        values.put("date", formatDate(note.getDate().getTime()));
        values.put(c_taskId, note.getCategory());
        return values;
    }

    public static void insertNote(HTNote note, Context context) {
        context.getContentResolver().insert(CONTENT_URI, toValues(note));
    }

    public static void insertNoteWithClient(HTNote note, ContentProviderClient client) {
        try {
            client.insert(CONTENT_URI, toValues(note));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Maps HTTrack objects to rows of the track table and back. It also writes or removes a track
 * together with its rows in the list, tag, calendar, time and energy link tables. The isStack
 * column, which holds isHideScheduled, decides the shape of a row: when it is set, only the base
 * columns are written and read and no link rows are inserted. Otherwise the filter columns and the
 * links are included as well. createTrack and deleteTrack post TrackCreated or TrackDeleted, while
 * insertTrack and removeTrack take a flag that skips the message.
 */
package com.bratavo.me.database.contract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bratavo.me.HTApplication;
import com.bratavo.me.database.sync.gcm.message.track.TrackCreated;
import com.bratavo.me.database.sync.gcm.message.track.TrackDeleted;
import com.bratavo.me.model.HTEnergy;
import com.bratavo.me.model.HTTime;
import com.bratavo.me.model.HTTrack;

public class TrackContract extends HTContract implements BaseColumns {

    public static final Uri trackUri = Uri.withAppendedPath(baseUri, "track");

    /**
     * Several columns hold model values under other names: position holds the limit, stack the
     * query, description the subtitle, allLists isShowDone, allCalendars isShowEmpty and starred
     * isIncludeOverdue.
     */
    public static ContentValues toValues(HTTrack hTrack) {
        ContentValues values = new ContentValues();
        values.put("s_id", hTrack.getId());
        values.put("name", hTrack.getTitle());
        values.put("position", hTrack.getLimit());
        values.put("isStack", hTrack.isHideScheduled());
        values.put("isOpen", hTrack.isExpanded());
        values.put("stack", hTrack.getQuery());
        values.put("sync_action", hTrack.getAction().getValue());
        if (!hTrack.isHideScheduled()) {
            // Period and content are stored as enum ordinals, so reordering the constants of those
            // enums changes what existing rows mean.
            values.put("period", hTrack.getPeriod().ordinal());
            values.put("content", hTrack.getContent().ordinal());
            values.put("description", hTrack.getSubtitle());
            values.put("type", hTrack.getType().getCode());
            values.put("allLists", hTrack.isShowDone());
            values.put("allCalendars", hTrack.isShowEmpty());
            values.put("starred", hTrack.isIncludeOverdue());
            values.put("dueDate", hTrack.getDueDateRange().getCode());
        }
        return values;
    }

    public static HTTrack fromCursor(Cursor cursor) {
        String id = readString(cursor, "s_id");
        String name = readString(cursor, "name");
        // This column is read even for stack rows, for which toValues does not write it.
        String description = readString(cursor, "description");
        int limit = readInt(cursor, "position");
        boolean isStack = readBoolean(cursor, "isStack");
        boolean isOpen = readBoolean(cursor, "isOpen");
        String query = readString(cursor, "stack");
        HTTrack.Builder builder = HTTrack.newBuilder();
        builder.setId(id).setName(name).setDescription(description).setPosition(limit)
                .setIsStack(isStack).setIsOpen(isOpen).setStack(query);
        if (!isStack) {
            // The stored ordinal indexes values() directly. A number outside the enum's range
            // throws ArrayIndexOutOfBoundsException.
            HTTrack.Period period = HTTrack.Period.values()[readInt(cursor, "period")];
            HTTrack.Content content = HTTrack.Content.values()[readInt(cursor, "content")];
            HTTrack.TrackType type = HTTrack.TrackType.fromCode(readInt(cursor, "type"));
            boolean allLists = readBoolean(cursor, "allLists");
            boolean allCalendars = readBoolean(cursor, "allCalendars");
            boolean starred = readBoolean(cursor, "starred");
            HTTrack.DueDateValues dueDate = HTTrack.DueDateValues.fromCode(readInt(cursor, "dueDate"));
            builder.setType(type).setPeriod(period).setContent(content).setAllLists(allLists)
                    .setAllCalendars(allCalendars).setStarred(starred).setDueDate(dueDate);
        }

        return builder.build();
    }

    public static void createTrack(HTTrack track, Context context) {
        insertTrack(track, context, true);
    }

    /**
     * Inserts the track row first, then link rows keyed by the track id. Included tags go to the
     * list table and excluded tags go to the tag table. With sendMessage false, nothing is posted.
     */
    public static void insertTrack(HTTrack hTrack, Context context, boolean sendMessage) {
        ContentValues values = toValues(hTrack);
        context.getContentResolver().insert(trackUri, values);

        if (!hTrack.isHideScheduled()) {
            for (String listId : hTrack.getIncludedTags()) {
                TrackListContract.linkListToTrack(hTrack.getId(), listId, context);
            }
            for (String tagId : hTrack.getExcludedTags()) {
                TrackTagContract.linkTagToTrack(hTrack.getId(), tagId, context);
            }
            for (String calendarId : hTrack.getProjects()) {
                 TrackCalendarContract.linkCalendarToTrack(hTrack.getId(), calendarId, context);
            }
            for (HTTime time : hTrack.getTimes()) {
                TrackTimeContract.insert(hTrack.getId(), time, context);
            }
            for (HTEnergy energy : hTrack.getEnergies()) {
                TrackEnergyContract.linkEnergyToTrack(hTrack.getId(), energy, context);
            }
        }

        if (sendMessage) {
            HTApplication.getBus().post(new TrackCreated(hTrack));
        }
    }

    public static void deleteTrack(String trackId, Context context) {
        removeTrack(trackId, context, true);
    }

    /**
     * Clears the row and all five link tables whatever kind of track it was. For a stack track,
     * the link deletes simply match no rows.
     */
    public static void removeTrack(String trackId, Context context, boolean sendMessage) {
        Uri uri = Uri.withAppendedPath(TrackContract.trackUri, trackId);
        context.getContentResolver().delete(uri, null, null);
        TrackListContract.deleteByTrack(trackId, context);
        TrackTagContract.deleteByTrack(trackId, context);
        TrackCalendarContract.deleteByTrack(trackId, context);
        TrackTimeContract.deleteByTrackId(trackId, context);
        TrackEnergyContract.deleteByTrack(trackId, context);

        if (sendMessage) {
            HTApplication.getBus().post(new TrackDeleted(trackId));
        }
    }

}

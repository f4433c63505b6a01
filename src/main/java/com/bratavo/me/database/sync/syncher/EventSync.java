/*
 * Pushes locally pending event changes to the server in one blocking pass. sync reads the rows
 * marked with each pending action and hands each row to a push method. That method loads the full
 * event, calls the API's Event singleton and, on success, brings the local row in line. A push
 * that fails leaves the row's mark in place, so a later sync tries it again.
 */
package com.bratavo.me.database.sync.syncher;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;

import com.bratavo.me.api.event.Event;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.database.loader.FullEventLoader;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.notifications.ScheduledNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Synchronisation von Events
 */
public class EventSync {

    /**
     * Pending local changes are pushed in the order create, update, delete, as in ListSync.
     */
    public static void sync(ContentProviderClient provider, Context ctx) {
        // Each action is queried just before its own pass, so rows whose mark changed during an
        // earlier pass are read afresh.
        for (HTEvent event : getEvents(provider, HTItem.Action.TO_CREATE)) {
            pushCreatedEvent(event, ctx);
        }
        for (HTEvent event : getEvents(provider, HTItem.Action.TO_UPDATE)) {
            pushUpdatedEvent(event, ctx);
        }
        for (HTEvent event : getEvents(provider, HTItem.Action.TO_DELETE)) {
            pushDeletedEvent(event, ctx);
        }
    }

    /**
     * Gebe alle mit der Aktion markierten Events zurück
     */
    private static ArrayList<HTEvent> getEvents(ContentProviderClient provider, HTItem.Action action) {
        ArrayList<HTEvent> events = new ArrayList<>();
        try {
            // Rows are matched by the action's toString() form. A RemoteException from the query
            // is printed and an empty list is returned, so that pass does nothing.
            Cursor cursor = provider.query(EventContract.eventUri, null, "syncAction = ?",
                    new String[]{action.toString()}, null);
            // moveToFirst is false on an empty cursor, so no row is read and the list stays empty.
            if (cursor.moveToFirst()) {
                do {
                    events.add(EventContract.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return events;
    }

    /**
     * The row takes the server id, and the occurrences the server made for a repeating event are
     * stored. On IllegalStateException the event keeps TO_CREATE for the next sync.
     */
    private static void pushCreatedEvent(HTEvent event, Context ctx) {
        try {
            List<HTEvent> repetitions = new ArrayList<>();
            // repetitions starts empty and is inserted after the call, so whatever createEventSync
            // adds to it gets stored. The pushed event is the one FullEventLoader loads by id, not
            // the cursor's copy.
            String serverId = Event.getInstance().createEventSync(new FullEventLoader(event.getIdentifier(), ctx).load(), repetitions);
            EventContract.updateEventId(event, serverId, ctx);
            // The reminder follows the event to the server's id.
            ScheduledNotification.cancel(ctx, event.getIdentifier());
            // The cancel above must run while event still holds the local id; after setIdentifier,
            // activateAlarm registers the reminder under the server id.
            event.setIdentifier(serverId);
            ScheduledNotification.activateAlarm(ctx, event);
            EventContract.insertEvents(repetitions, ctx);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * An update the server did not accept keeps TO_UPDATE for the next sync.
     */
    private static void pushUpdatedEvent(HTEvent event, Context ctx) {
        // The full event is loaded by id for the push, and the row is marked synced only if
        // updateEventSync returns true.
        if (Event.getInstance().updateEventSync(new FullEventLoader(event.getIdentifier(), ctx).load())) {
            EventContract.markEventSync(event, ctx);
        }
    }

    private static void pushDeletedEvent(HTEvent event, Context ctx) {
        try {
            // The local row is deleted only after deleteEventSync returns. An
            // IllegalStateException skips the delete, so the row keeps TO_DELETE for the next
            // sync.
            Event.getInstance().deleteEventSync(event);
            EventContract.deleteEvent(event.getIdentifier(), ctx);
        } catch (IllegalStateException e) {
        }
    }
}

package com.bratavo.me.database.sync.syncher;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;

import com.bratavo.me.api.tag.Tag;
import com.bratavo.me.database.contract.TagContract;
import com.bratavo.me.database.contract.TagDescriptionEventContract;
import com.bratavo.me.database.contract.TagDescriptionTaskContract;
import com.bratavo.me.database.contract.TagEventContract;
import com.bratavo.me.database.contract.TagTaskContract;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTTag;

import java.util.ArrayList;

/**
 * Synchronisation von Tags
 */
public class TagSync {

    /**
     * Unlike ListSync, no SyncResult is passed, so tag failures are not counted. Pending
     * description links for tasks and events are resolved after the create, update and delete
     * pushes.
     */
    public static void sync(ContentProviderClient provider, Context ctx) {

        pushCreated(provider, ctx);
        pushUpdated(provider, ctx);
        pushDeleted(provider, ctx);
        syncTaskDescriptions(provider, ctx);
        syncEventDescriptions(provider, ctx);

    }

    /**************** Erstelle neu ************************/
    /**
     * Bereits erstellte Tags an Server pushen
     */
    private static void pushCreated(ContentProviderClient provider, Context ctx) {
        ArrayList<HTTag> tags = getCreatedTags(provider);
        for (HTTag tag : tags) {
            pushCreatedTag(tag, ctx);
        }
    }

    /**
     * Gebe alle mit TO_CREATE markierten Tags zurück
     */
    private static ArrayList<HTTag> getCreatedTags(ContentProviderClient provider) {
        ArrayList<HTTag> tags = new ArrayList<>();

        String selection = "syncAction = ?";
        String[] selectionArgs = new String[]{HTItem.Action.TO_CREATE.toString()};

        Cursor tagCursor = null;
        // This query also catches every other Exception and returns whatever was read up to that
        // point, possibly nothing. The update and delete queries catch only RemoteException.
        try {
            tagCursor = provider.query(TagContract.tagUri, null, selection, selectionArgs, null);
            if (tagCursor.moveToFirst()) {
                readTags(tags, tagCursor);
            }
            tagCursor.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }

        return tags;
    }

    /**
     * Precondition: the cursor is on a valid row. The do-while reads it before advancing, so
     * callers must check moveToFirst first.
     */
    private static void readTags(ArrayList<HTTag> tags, Cursor taskCursor) {
        do {
            // Add each tag object to array
            tags.add(TagContract.fromCursor(taskCursor));
        } while (taskCursor.moveToNext());
    }

    /**
     * Unlike lists, the server answer is not checked here. Whatever create returns goes straight
     * to markCreated.
     */
    private static void pushCreatedTag(HTTag tag, Context ctx) {
        // Anhand des Tags den API-Call starten und erzeugtes Objekt desen entgegen nehmen
        try {
            final String serverResult = Tag.getInstance().postSync(tag);
            // Wir speichern das Ergebnis des Servers dem Local-Provider jetzt ab.
            TagContract.markCreated(tag, serverResult, ctx);
        } catch (IllegalStateException e) {
            // Wir können hier nichts machen
        }
    }


    /**************** Bearbeite vorhandene Tags ************************/
    /**
     * Bereits aktualisierte Tags an Server pushen
     */
    private static void pushUpdated(ContentProviderClient provider, Context ctx) {
        ArrayList<HTTag> events = getUpdatedTags(provider);
        for (HTTag tag : events) {
            pushUpdatedTag(tag, ctx);
        }
    }

    /**
     * Gebe alle mit TO_UPDATE markierten Tags zurück
     */
    private static ArrayList<HTTag> getUpdatedTags(ContentProviderClient provider) {
        ArrayList<HTTag> tags = new ArrayList<>();

        String selection = "syncAction = ?";
        String[] selectionArgs = new String[]{HTItem.Action.TO_UPDATE.toString()};

        Cursor tagCursor = null;
        try {
            tagCursor = provider.query(TagContract.tagUri, null, selection, selectionArgs, null);
            if (tagCursor.moveToFirst()) {
                readTags(tags, tagCursor);
            }
            tagCursor.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return tags;
    }

    /**
     * markUpdated runs only when update throws no IllegalStateException. Otherwise the tag keeps
     * TO_UPDATE and is retried on the next sync.
     */
    private static void pushUpdatedTag(HTTag tag, Context ctx) {
        // Anhand des Tags den API-Call starten
        try {
            Tag.getInstance().updateSync(tag);

            //  Wenn kein problem aufgetreten ist, kann es in die lokale DB gepusht werden
            TagContract.markUpdated(tag, ctx);
        } catch (IllegalStateException e) {
        }
    }


    /**************** Lösche vorhandene Tags ************************/
    /**
     * Auf dem Server zu löschende Tags löschen
     */
    private static void pushDeleted(ContentProviderClient provider, Context ctx) {
        ArrayList<HTTag> tags = getDeletedTags(provider);
        for (HTTag tag : tags) {
            pushDeletedTag(tag, ctx);
        }
    }

    /**
     * Gebe alle mit TO_DELETE markierten Tags zurück
     */
    private static ArrayList<HTTag> getDeletedTags(ContentProviderClient provider) {
        ArrayList<HTTag> tags = new ArrayList<>();

        String selection = "syncAction = ?";
        String[] selectionArgs = new String[]{HTItem.Action.TO_DELETE.toString()};

        Cursor tagCursor = null;
        try {
            tagCursor = provider.query(TagContract.tagUri, null, selection, selectionArgs, null);
            if (tagCursor.moveToFirst()) {
                readTags(tags, tagCursor);
            }
            tagCursor.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return tags;
    }

    /**
     * markDeleted runs only after delete returns normally. An IllegalStateException leaves the tag
     * TO_DELETE for the next run.
     */
    private static void pushDeletedTag(HTTag tag, Context ctx) {
        // Anhand des Tags den API-Call starten
        try {
            Tag.getInstance().deleteSync(tag);
            TagContract.markDeleted(tag, ctx);
        } catch (IllegalStateException e) {
        }

    }


    /**************** Lösche zu löschende Descriptions ************************/
    private static void syncTaskDescriptions(ContentProviderClient provider, Context ctx) {
        Cursor cursor = null;

        // Alle Tag description anhand der offline korrektur list abarbeiten
        try {
            // Reads every pending task-description link with no selection. Each row is resolved on
            // its own by linkTaskTag.
            cursor = provider.query(TagDescriptionTaskContract.CONTENT_URI, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // Beziehe die TagDescription
                    linkTaskTag(TagDescriptionTaskContract.getDescription(cursor), TagDescriptionTaskContract.getTaskId(cursor), provider, ctx);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronisiere offline-Links der Tag-Beschreibungen, womit der User offline versucht der Task eine BeschreibUng
     * welche noch nicht synchronisiert ist anzuhängen. Wir synchronisieren das dann mit dem Server.
     */
    private static void linkTaskTag(String description, String taskId,  ContentProviderClient provider, Context ctx) {
        // Looks up a local tag by exact description, and only the first match is used. If none
        // exists, the pending row is kept and tried again on the next sync.
        Cursor cursor = null;
        try {
            cursor = provider.query(TagContract.tagUri, null,
                    "description = ?", new String[]{description}, null);
            if (cursor.moveToFirst()) {
                // The link is added before the pending row is deleted. A failure in between leaves
                // the row for the next sync instead of losing the link.
                final HTTag tag = TagContract.fromCursor(cursor);
                // vom User assoziierte Tags der Task anfügen. Hier wurde eine
                // Beschreibung genutzt, welche bereits existiert, daher können wir direkt das TagTask verschnippseln
                TagTaskContract.insertLink(taskId, tag.getIdentifier(), ctx);

                // Wir löschen den TagDescriptionTask jetzt.
                TagDescriptionTaskContract.delete(taskId, description, ctx);
            }
            cursor.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private static void syncEventDescriptions(ContentProviderClient provider, Context ctx) {
        Cursor cursor = null;

        // Alle Tag description anhand der offline korrektur list abarbeiten
        try {
            // Reads every pending event-description link with no selection. Each row is resolved
            // on its own by linkEventTag.
            cursor = provider.query(TagDescriptionEventContract.CONTENT_URI, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // Beziehe die TagDescription
                    linkEventTag(TagDescriptionEventContract.getDescription(cursor), TagDescriptionEventContract.getEventId(cursor), provider, ctx);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronisiere offline-Links der Tag-Beschreibungen, womit der User offline versucht dem Event eine BeschreibUng
     * welche noch nicht synchronisiert ist anzuhängen. Wir synchronisieren das dann mit dem Server.
     */
    private static void linkEventTag(String description, String eventId, ContentProviderClient provider, Context ctx) {
        // Looks up a local tag by exact description, and only the first match is used. Without a
        // match, the pending row stays for the next sync.
        Cursor cursor = null;
        try {
            cursor = provider.query(TagContract.tagUri, null,
                    "description = ?", new String[]{description}, null);
            if (cursor.moveToFirst()) {
                // The event is linked before the pending row is deleted. An interruption therefore
                // leaves the row to retry rather than dropping the link.
                final HTTag tag = TagContract.fromCursor(cursor);
                // vom User assoziierte Tags dem Event anfügen. Hier wurde eine
                // Beschreibung genutzt, welche bereits existiert, daher können wir direkt das TagEvent verschnippseln
                TagEventContract.insertLink(eventId, tag.getIdentifier(), ctx);

                // Wir löschen den TagDescriptionEvent jetzt.
                TagDescriptionEventContract.delete(eventId, description, ctx);
            }
            cursor.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

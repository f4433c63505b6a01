package com.bratavo.me.database.sync.syncher;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.RemoteException;

import com.bratavo.me.api.list.List;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.model.HTItem;
import com.bratavo.me.model.HTList;

import java.util.ArrayList;

/**
 * Synchronisation von Lists
 */
public class ListSync {

    /**
     * Pending local changes are pushed in the order create, update, delete. Only creation reports
     * into SyncResult, and only auth failures.
     */
    public static void sync(ContentProviderClient provider, Context ctx, SyncResult result){
        pushCreated(provider, ctx, result);
        pushUpdated(provider, ctx);
        pushDeleted(provider, ctx);
    }

    /**
     * Bereits erstellte Lists an Server pushen
     */
    private static void pushCreated(ContentProviderClient provider, Context ctx, SyncResult result) {
        // An IllegalStateException for one list is caught inside pushCreatedList, so the remaining
        // lists are still pushed.
        ArrayList<HTList> lists = getCreatedLists(provider);
        for (HTList list : lists) {
            pushCreatedList(list, ctx, result);
        }
    }

    /**
     * Erstellte Lists lesen
     */
    private static ArrayList<HTList> getCreatedLists(ContentProviderClient provider) {
        ArrayList<HTList> lists = new ArrayList<>();

        // Rows are chosen by their syncAction column; TO_CREATE marks lists the server does not
        // know yet.
        String selection = "syncAction = ?";
        String[] selectionArgs = new String[]{HTItem.Action.TO_CREATE.toString()};

        Cursor listCursor = null;
        try {
            listCursor = provider.query(ListContract.listUri, null, selection, selectionArgs, null);
            // An empty result leaves the returned list empty. readLists expects the cursor to
            // already be on its first row.
            if (listCursor.moveToFirst()) {
                readLists(lists, listCursor);
            }
            listCursor.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return lists;
    }

    /**
     * Precondition: the cursor is on a valid row. The do-while reads that row before advancing, so
     * moving first here would skip it.
     */
    private static void readLists(ArrayList<HTList> lists, Cursor taskCursor) {
        do {
            // Add each list object to array
            lists.add(ListContract.fromCursor(taskCursor));
        } while (taskCursor.moveToNext());
    }

    /**
     * Erstellte Liste an den Server pushen
     *
     * @param list HTList welcher an den Server gepushed werden soll
     * @param ctx  kontext der Aktivität, welche gerade aktiv ist.
     */
    private static void pushCreatedList(HTList list, final Context ctx, SyncResult result) {
        // Anhand der Liste den API-Call starten und erzeugtes Objekt desen entgegen nehmen
        try {
            // Any answer other than "auth_fail" or "server_fail" is handed to markCreated as the
            // server result.
            final String serverResult = List.getInstance().create(list);
            // On either failure markCreated is not called, so the list keeps TO_CREATE and is
            // picked up again on the next sync.
            if (serverResult.equals("auth_fail")) {
                // Auth-fehler
                result.stats.numAuthExceptions++;
            } else if (serverResult.equals("server_fail")) {
                // Ein Fehler ist während der Erstellung des HTLists aufgetreten
            } else {
                // Die Liste ist dem Server zugewiesen. Wir speichern das dem Local-Provider jetzt ab.
                ListContract.markCreated(list, serverResult, ctx);
            }
        } catch (IllegalStateException e) {
            // Wir können hier nichts machen
        }
    }

    /**
     * Bereits aktualisierte Lists an Server pushen
     */
    private static void pushUpdated(ContentProviderClient provider, Context ctx) {
        ArrayList<HTList> lists = getUpdatedLists(provider);
        for (HTList list : lists) {
            pushUpdatedList(list, ctx);
        }
    }

    /**
     * Gebe alle mit TO_UPDATE markierten Lists zurück
     */
    private static ArrayList<HTList> getUpdatedLists(ContentProviderClient provider) {
        ArrayList<HTList> lists = new ArrayList<>();

        String selection = "syncAction = ?";
        String[] selectionArgs = new String[]{HTItem.Action.TO_UPDATE.toString()};

        Cursor listCursor = null;
        try {
            listCursor = provider.query(ListContract.listUri, null, selection, selectionArgs, null);
            if (listCursor.moveToFirst()) {
                readLists(lists, listCursor);
            }
            listCursor.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return lists;
    }

    /**
     * markUpdated runs only if update returns normally. On IllegalStateException the list stays
     * TO_UPDATE for the next run.
     */
    private static void pushUpdatedList(HTList list, Context ctx) {
        // Anhand der Liste den API-Call starten
        try {
            List.getInstance().updateSync(list);

            //  Wenn kein problem aufgetreten ist, kann es in die lokale DB gepusht werden
            ListContract.markUpdated(list, ctx);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Auf dem Server zu löschende Lists löschen
     */
    private static void pushDeleted(ContentProviderClient provider, Context ctx) {
        ArrayList<HTList> lists = getDeletedLists(provider);
        for (HTList list : lists) {
            pushDeletedList(list, ctx);
        }
    }

    /**
     * Gebe alle mit TO_DELETE markierten Lists zurück
     */
    private static ArrayList<HTList> getDeletedLists(ContentProviderClient provider) {
        ArrayList<HTList> lists = new ArrayList<>();

        String selection = "syncAction = ?";
        String[] selectionArgs = new String[]{HTItem.Action.TO_DELETE.toString()};

        Cursor listCursor = null;
        try {
            listCursor = provider.query(ListContract.listUri, null, selection, selectionArgs, null);
            if (listCursor.moveToFirst()) {
                readLists(lists, listCursor);
            }
            listCursor.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return lists;
    }

    /**
     * markDeleted runs only after a normal return from delete. Otherwise the list stays TO_DELETE
     * and is retried.
     */
    private static void pushDeletedList(HTList list, Context ctx) {
        // Anhand der Liste den API-Call starten
        try {
            List.getInstance().delete(list);
            ListContract.markDeleted(list, ctx);
        } catch (IllegalStateException e) {
        }
    }
}

package com.bratavo.me.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.util.Log;

/**
 * Cursor loader for the left menu lists; it caches the last delivered cursor in myMenu and
 * redelivers it when the loader restarts.
 */
public class LeftMenuLoader extends CursorLoader {
    private static final String TAG = "LeftMenuLoader";
    private static final boolean DEBUG = true;

    private Cursor myMenu;

    public LeftMenuLoader(Context context, Uri myUri, String[] projection, String where, String[] selection, String orderBy) {

        // Selection arguments and sort order are passed through unchanged; LeftMenu sorts by
        // position.
        super(context, myUri, projection, where, selection, orderBy);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor data = super.loadInBackground();
        return data;
    }

    @Override
    public void deliverResult(Cursor data) {
        // A non-null result that arrives after reset is released and is neither stored nor
        // delivered.
        if (isReset()) {
            //  DEBUG
            Log.w(TAG, "+++ Warning! An async query came in while the Loader was reset! +++");

            // Free up the resources associated with the query results
            if (data != null) {
                releaseResources(data);
                return;
            }
        }
        // Hold a reference to the old data, incase we need to clean it up
        Cursor oldApps = myMenu;
        // myMenu is swapped before delivery so it always matches what the client holds.
        myMenu = data;

        if (isStarted()) {
            //  DEBUG
            Log.i(TAG, "+++ Delivering results to the LoaderManager for the ListFragment to display! +++");

            // If the Loader is started and in a 'start' state, deliver the results to the LoaderManager
            super.deliverResult(data);
        }

        // Cleanup resources associated with the old data
        if (oldApps != null && oldApps != data) {
            //  DEBUG
            Log.i(TAG, "+++ Releasing any old data associated with this Loader. +++");
            // The identity check keeps a redelivered cursor alive; onStartLoading passes myMenu
            // itself back through here.
            releaseResources(oldApps);
        }
    }

    /**
     * Starts an asynchronous load of the menu data. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still valid
     * the result may be passed to the callbacks immediately.
     * <p/>
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        // DEBUG
        Log.i(TAG, "+++ onStartLoading() called! +++");

        // If we're currently stored menu data, we need to immediately deliver its results to the registered 'listener'
        if (myMenu != null) {
            // DEBUG
            Log.i(TAG, "+++ Delivering previously loaded data to the client...");
            // Old and new are the same cursor here, so nothing is released.
            deliverResult(myMenu);
        }

        // If the menu data was changed since the last time it was loaded or is not currently available, start a load.
        if (takeContentChanged()) {
            // DEBUG
            Log.i(TAG, "+++ A content change has been detected... so force load! +++");
            // A content change forces a reload even though the cached rows were just delivered.
            forceLoad();
        } else if (myMenu == null) {
            // DEBUG
            Log.i(TAG, "+++ The current data is data is null... so force load! +++");
            // No cached cursor and no change flagged: this is the first load.
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible
        // DEBUG
        Log.i(TAG, "+++ onStopLoading() called! +++");
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // DEBUG
        Log.i(TAG, "+++ onReset() called! +++");

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'myMenu'
        if (myMenu != null) {
            // The loader is stopped first, so no running load can deliver after myMenu is cleared.
            releaseResources(myMenu);
            myMenu = null;
        }
    }

    @Override
    public void onCanceled(Cursor data) {
        // DEBUG
        Log.i(TAG, "+++ onCanceled() called! +++");
        super.onCanceled(data);

        // The load has been canceled, so we should release the resources associated with 'data'.
        releaseResources(data);
    }

    @Override
    public void forceLoad() {
        // DEBUG
        Log.i(TAG, "+++ forceLoad() called! +++");
        super.forceLoad();
    }

    private void releaseResources(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }
}

package com.bratavo.me.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.util.Log;

/**
 * Cursor loader that keeps the last delivered cursor in myMenu and hands it back again whenever
 * the loader is restarted.
 */
public class CalendarLoader extends CursorLoader {
	private static final String TAG = "LeftMenuLoader";
    private static final boolean DEBUG = true;

    private Cursor myMenu;

    public CalendarLoader(Context context, Uri myUri, String[] projection, String where) {
        // Rows come back ordered by start_date, and by start_hour within the same date; callers
        // choose only the uri, projection and selection.
        super(context, myUri, projection, where, null, "start_date ASC, start_hour ASC");
    }

    @Override
    public Cursor loadInBackground() {
        Cursor data = super.loadInBackground();
        return data;
    }

    @Override
    public void deliverResult(Cursor data) {
        // A non-null result that arrives after reset is released here and is neither stored nor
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
        // Swap before delivering so myMenu always holds the cursor the client last received.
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
            // The identity check matters: onStartLoading redelivers myMenu itself, and releasing
            // it then would free the cursor the client is showing.
            releaseResources(oldApps);
        }
    }

    /**
     * Starts an asynchronous load of the calendar data. When the result is ready the callbacks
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
            // Old and new are the same cursor on this path, so deliverResult releases nothing.
            deliverResult(myMenu);
        }

        // If the menu data was changed since the last time it was loaded or is not currently available, start a load.
        if (takeContentChanged()) {
            // DEBUG
            Log.i(TAG, "+++ A content change has been detected... so force load! +++");
            // A pending content change reloads even after cached data was just delivered, so the
            // client briefly shows the old rows and then the fresh ones.
            forceLoad();
        } else if (myMenu == null) {
            // DEBUG
            Log.i(TAG, "+++ The current data is data is null... so force load! +++");
            // Nothing cached and no change flagged means this is the first load.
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
            // onStopLoading runs first so a load still in flight cannot deliver into the reset
            // loader after myMenu is released and cleared.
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
    }
}

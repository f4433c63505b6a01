/*
 * AsyncTask that builds or fetches the HTTracker singleton on its worker thread and hands it to
 * the listener from that same thread; it returns no result for onPostExecute.
 */
package com.bratavo.me.analytics;

import android.content.Context;
import android.os.AsyncTask;

final class LoadTrackerTask extends AsyncTask<Void, Void, Void> {

    final Context context;
    final HTTracker.AsynchronousLoadListener listener;

    LoadTrackerTask(Context context, HTTracker.AsynchronousLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HTTracker tracker = HTTracker.getInstance(context);
        listener.onTrackerLoaded(tracker);
        return null;
    }
}

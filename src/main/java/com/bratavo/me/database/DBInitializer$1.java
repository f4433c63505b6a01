package com.bratavo.me.database;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs the callback-based fetches and the final database clear on a background thread.
 */
final class DBInitializer$1 extends AsyncTask<Void, Void, Void> {

    final Context context;

    @Override
    protected Void doInBackground(Void... avoid) {
        return unregisterInBackground(avoid);
    }

    protected Void unregisterInBackground(Void... avoid) {
        DBInitializer.unregisterListeners(context);
        return null;
    }

    DBInitializer$1(Context context1) {
        super();
        context = context1;
    }
}

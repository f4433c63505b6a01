/*
 * Hosts one sync adapter shared by all instances of this service: onCreate builds it once under a
 * static lock, and onBind hands the system that adapter's binder.
 */
package com.bratavo.me.database.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HTSyncService extends Service {
    private static final Object lock = new Object();
    private static HTSyncAdapter adapter = null;

    @Override
    public void onCreate() {
        synchronized (lock) {
            if (adapter == null) {
                adapter = new HTSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return adapter.getSyncAdapterBinder();
    }
}

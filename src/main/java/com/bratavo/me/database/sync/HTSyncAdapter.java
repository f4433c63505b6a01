/*
 * Runs the app's account sync: the system calls onPerformSync, which lets one sync run at a time
 * per adapter instance, loads API credentials from the first account of the app's type, and then
 * takes one of three paths based on the extras bundle. Bundles built by createSyncBundle carry
 * "inApp" and go straight to syncByType. Bundles from requestSync carry the ignore-settings,
 * manual and ignore-backoff flags and go to syncFromServer, which runs syncByType and then fetches
 * lists, tasks, calendars and events changed since the stored last-manual-sync time. Any other
 * bundle goes to syncBackground, and in every path the bundle's integer "sync" value picks which
 * syncher classes run.
 */
package com.bratavo.me.database.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.bratavo.me.api.ApiCallback;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.api.calendar.Calendar;
import com.bratavo.me.api.event.Event;
import com.bratavo.me.api.list.List;
import com.bratavo.me.api.task.Task;
import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.database.contract.HTContract;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.sync.syncher.EventSync;
import com.bratavo.me.database.sync.syncher.ListSync;
import com.bratavo.me.database.sync.syncher.TagSync;
import com.bratavo.me.database.sync.syncher.TaskSync;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.utils.AppData;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class HTSyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Parent path for the four per-entity URIs below, each formed by appending one segment; for
     * example, the task URI is HTContract.baseUri followed by /sync/task.
     */
    public static final Uri syncUri = Uri.withAppendedPath(HTContract.baseUri, "sync");

    public static final Uri taskUri = Uri.withAppendedPath(syncUri, "task");
    public static final Uri listUri = Uri.withAppendedPath(syncUri, "list");
    public static final Uri trackUri = Uri.withAppendedPath(syncUri, "track");
    public static final Uri eventUri = Uri.withAppendedPath(syncUri, "event");
    private final AccountManager accountManager;

    private static Bus bus; /* set by the last requested sync, cleared after a sync from the server */
    /**
     * Per-instance guard that onPerformSync checks and sets in one atomic step; while it is true,
     * further onPerformSync calls return without syncing and without touching their SyncResult.
     */
    private AtomicBoolean syncRunning;

    /**
     * Set up the sync adapter
     */
    public HTSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        accountManager = AccountManager.get(context);
        syncRunning = new AtomicBoolean(false);
    }

    /**
     * Builds extras for an in-app sync. The "inApp" flag makes onPerformSync call syncByType
     * directly, and "sync" picks the entity set there (0 all, 1 tasks, 2 lists, 3 tags, 4 events).
     * No ignore-settings or ignore-backoff flag is set.
     */
    public static Bundle createSyncBundle(int sync) {
        Bundle b = new Bundle();
        b.putBoolean("inApp", true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        b.putInt("sync", sync);
        return b;
    }

    /**
     * Stores the bus in the static field, then asks the system for an immediate sync under the
     * provider authority. The bundle has no "inApp" key and sets ignore-settings, manual and
     * ignore-backoff, so isForcedSync returns true and the run takes the syncFromServer path; with
     * no "sync" key, that path's syncByType step covers every entity type.
     */
    public static void requestSync(Account account, Bus bus) {
        HTSyncAdapter.bus = bus;

        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_BACKOFF, true);
        settingsBundle.putBoolean("withUI", true);

        ContentResolver.requestSync(account, "com.bratavo.me.provider", settingsBundle);
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient client, SyncResult syncResult) {
        // getAndSet returns the old value, so only the caller that flips false to true proceeds;
        // the finally block below resets the flag even when a syncher throws.
        if (!syncRunning.getAndSet(true)) {
            try {
                // With no account of the app's type, nothing runs and the sync ends with no error
                // recorded in syncResult.
                if (ensureAccountLoggedIn()) {
                    if (bundle.getBoolean("inApp", false))
                        syncByType(bundle, client, syncResult);
                    else if (isForcedSync(bundle))
                        syncFromServer(bundle, client, syncResult);
                    else
                        syncBackground(bundle, client, syncResult);
                }
            } catch (Exception e) {
                // Exceptions are logged and counted as an I/O error in syncResult, and the
                // finally block still clears the running flag.
                Crashlytics.logException(e);
                syncResult.stats.numIoExceptions++;
            } finally {
                syncRunning.set(false);
            }
        }
    }

    /**
     * Gets the data changed on the server since the last manual sync and puts it in the local storage
     */
    private void syncFromServer(Bundle bundle, ContentProviderClient client, final SyncResult syncResult) {
        // The same type-driven syncher pass used by the other paths runs first, before any server
        // data is fetched.
        syncByType(bundle, client, syncResult);
        // Read as seconds, matching how this method writes it at the end, and passed to each fetch
        // below to bound it to changes after that point.
        long lastSync = AppData.getLastManualSync(getContext());

        // Each fetched list is upserted, so a list already stored locally is overwritten rather
        // than added twice.
        List.getInstance().fetchSince(lastSync, new ApiCallback.List() {
            @Override
            public void onListsLoaded(ArrayList<HTList> lists) {
                for (HTList list : lists) {
                    ListContract.upsert(list, getContext());
                }
            }

            @Override
            public void onListError(String message) {
                ListContract.handleError(message, getContext());
            }
        });

        Task.getInstance().fetchLastSince(lastSync, new ApiCallback.Task() {
            @Override
            public void onTasksLoaded(ArrayList<HTTask> tasks) {
                for (HTTask task : tasks) {
                    TaskContract.upsertTask(task, getContext());
                }
            }

            @Override
            public void onTaskError(String message) {
                TaskContract.deleteTaskById(message, getContext());
            }
        });

        Calendar.getInstance().fetchCalendarsSince(lastSync, new ApiCallback.Calendar() {
            @Override
            public void onCalendarsLoaded(ArrayList<HTCalendar> calendars) {
                for (HTCalendar calendar : calendars) {
                    CalendarContract.upsert(calendar, getContext());
                }
            }

            @Override
            public void onCalendarError(String message) {
                CalendarContract.handleError(message, getContext());
            }
        });

        Event.getInstance().fetchEventsSince(lastSync, new ApiCallback.Event() {
            @Override
            public void onEventsLoaded(ArrayList<HTEvent> events) {
                for (HTEvent event : events) {
                    EventContract.upsert(event, getContext());
                }
            }

            @Override
            public void onEventError(String message) {
                EventContract.handleError(message, getContext());
            }
        });

        // The new mark is written after all four fetch calls have returned, as seconds since the
        // epoch to match the value read above; the next forced sync fetches from here.
        AppData.setLastManualSync(getContext(), System.currentTimeMillis() / 1000);
        // Clears the bus stored by requestSync, so a later run has one only if requestSync is
        // called again.
        bus = null;
    }

    @Override
    public void onSyncCanceled(Thread thread) {
        super.onSyncCanceled(thread);
    }

    /**
     * Determines if a sync was started by the user, forcing a re-syncing.
     *
     * @return true if the sync was started by the user, otherwise false.
     */
    private boolean isForcedSync(Bundle bundle) {
        // All three flags must be true. requestSync sets all three, while createSyncBundle sets
        // only the manual flag and is routed earlier by its "inApp" key.
        boolean onSettings = bundle.getBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS, false);
        boolean isManual = bundle.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
        boolean ignoreBackOff = bundle.getBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_BACKOFF, false);

        return (onSettings && isManual && ignoreBackOff);
    }

    /**
     * Perform a background sync.
     */
    private void syncBackground(Bundle bundle, ContentProviderClient client, SyncResult syncResult) {
        // Runs the same type-driven pass as an in-app sync, using the bundle's sync type (0,
        // meaning all types, when the key is absent).
        syncByType(bundle, client, syncResult);
    }

    /**
     * Performs the sync depending on the type of sync wanted (task, list, etc.)
     */
    private void syncByType(Bundle bundle, ContentProviderClient client, SyncResult syncResult) {
        // A missing key yields 0, which syncs every type; values outside 0 to 4 match no case, so
        // nothing runs.
        int syncType = bundle.getInt("sync", 0);

        switch (syncType) {
            case 0:
                // Lists run first in the full pass, and only the list syncher receives syncResult
                // to record its outcome.
                ListSync.sync(client, getContext(), syncResult);
                TaskSync.sync(client, getContext());
                TagSync.sync(client, getContext());
                EventSync.sync(client, getContext());
                break;
            case 1:
                TaskSync.sync(client, getContext());
                break;
            case 2:
                ListSync.sync(client, getContext(), syncResult);
                break;
            case 3:
                TagSync.sync(client, getContext());
                break;
            case 4:
                EventSync.sync(client, getContext());
                break;
        }
    }

    /**
     * Only the first account returned is used to set API credentials; any other accounts of the
     * same type are ignored.
     */
    private boolean ensureAccountLoggedIn() {
        Account[] account = accountManager.getAccountsByType("com.bratavo.me.account");
        if (account.length > 0) {
            HTApi.setCredentials(accountManager, account[0]);
            return true;
        } else {
            return false;
        }
    }
}

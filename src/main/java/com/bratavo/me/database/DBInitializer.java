/*
 * Empties the local database and fills it again from the API's lists, tasks, tags, calendars,
 * events, preferences and tracks. start creates a new static instance and five zero-permit
 * semaphores. With a listener it starts non-blocking fetches on an AsyncTask; without one it runs
 * blocking fetches on the calling thread. Each of the seven result callbacks first takes a
 * clearGate permit, and clearDatabase releases seven of them after the delete. Tags open the task
 * and event gates, and preferences open the list and calendar gates. Each result increments
 * completedCount, and the seventh notifies the listener, if any.
 */
package com.bratavo.me.database;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;

import com.bratavo.me.HTApplication;
import com.bratavo.me.alarm.ScheduleTodayAndTomorrowAlarms;
import com.bratavo.me.api.ApiCallback;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.api.PageInfo;
import com.bratavo.me.api.calendar.Calendar;
import com.bratavo.me.api.counter.CounterPages;
import com.bratavo.me.api.event.Event;
import com.bratavo.me.api.list.List;
import com.bratavo.me.api.preferences.Preferences;
import com.bratavo.me.api.tag.Tag;
import com.bratavo.me.api.task.Task;
import com.bratavo.me.api.track.Track;
import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.database.contract.HTContract;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.TagContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.database.contract.TrackContract;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTColor;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.model.HTTrack;
import com.bratavo.me.utils.AppData;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class DBInitializer implements ApiCallback.Calendar, ApiCallback.Event,
                                      ApiCallback.List, ApiCallback.Preferences,
                                      ApiCallback.Tag, ApiCallback.Task,
                                      ApiCallback.Track {
    /**
     * Replaced on every start call; the static fetch methods pass it to the API as the callback
     * target.
     */
    private static DBInitializer instance;
    /**
     * Each run starts with zero permits. tasksGate and eventsGate are released by onTagsLoaded,
     * listsGate and calendarsGate by onPreferencesSaved, and clearGate by clearDatabase with seven
     * permits, one per result callback.
     */
    private static Semaphore tasksGate;
    private static Semaphore eventsGate;
    private static Semaphore listsGate;
    private static Semaphore calendarsGate;
    private static Semaphore clearGate;
    private Context context;
    /**
     * Counts finished result callbacks and is changed only inside synchronized (this), so results
     * arriving on different threads are all counted.
     */
    private int completedCount;
    /**
     * May be null, which also selects the blocking path in start.
     */
    private FirstLoadingDone listener;

    private DBInitializer(Context context, FirstLoadingDone listener) {
        this.context = context;
        this.listener = listener;
        this.completedCount = 0;
    }

    public static void start(AccountManager manager, Account account,
                             Context context,
                             FirstLoadingDone listener, Bus bus) {
        // A fresh instance and fresh gates on each call, so permits left over from an earlier run
        // are not reused.
        instance = new DBInitializer(context, listener);
        tasksGate = new Semaphore(0);
        eventsGate = new Semaphore(0);
        clearGate = new Semaphore(0);
        listsGate = new Semaphore(0);
        calendarsGate = new Semaphore(0);
        HTApi.setCredentials(manager, account);
        AppData.setLastFetchDate(HTApplication.getAppContext(), new Date());
        // Stored in seconds: 12,345,678 ms becomes 12,345 after the integer division.
        AppData.setLastManualSync(HTApplication.getAppContext(),
                                  System.currentTimeMillis() / 1000);
        if (listener != null) {
            new UnregisterTask(context).execute();
        } else {
            registerListeners(context, bus);
        }
    }

    private static void registerListeners(Context context, Bus bus) {
        // Clearing comes first. If the Sync calls deliver their results before returning, every
        // gate is then already open when its callback waits. Preferences come before lists and
        // calendars, and tags before events and tasks.
        clearDatabase(context, bus);
        Preferences.getInstance().loadSync(HTApplication.getAppContext(),
                                           DBInitializer.instance);
        CounterPages.getInstance().fetchPages();
        // The 7 added to the page total matches the PageInfo.empty() posts made by the result
        // callbacks: one each from lists, tasks, tags, calendars and tracks, and two from events.
        HTApplication
                .getBus()
                .post(PageInfo.of(CounterPages.getInstance().getTotalPages() +
                                  7));
        Tag.getInstance().fetchAllSync(DBInitializer.instance);
        List.getInstance().fetchAllSync(DBInitializer.instance);
        Calendar.getInstance().fetchCalendarsSync(DBInitializer.instance);
        Event.getInstance().fetchEventsSync(DBInitializer.instance);
        Task.getInstance().fetchAllSync(DBInitializer.instance);
        Track.getInstance().loadAllBlocking(DBInitializer.instance);
    }

    /**
     * Here the fetches start first and the clear comes last, so any result that arrives early
     * waits on clearGate until the delete has run.
     */
    static void unregisterListeners(Context context) {
        Preferences.getInstance().load(HTApplication.getAppContext(),
                                       DBInitializer.instance);
        CounterPages.getInstance().fetchPages();
        HTApplication
                .getBus()
                .post(PageInfo.of(CounterPages.getInstance().getTotalPages() +
                                  7));
        List.getInstance().fetchAll(DBInitializer.instance);
        Task.getInstance().fetchAll(DBInitializer.instance);
        Tag.getInstance().fetchAll(DBInitializer.instance);
        Calendar.getInstance().fetchCalendars(DBInitializer.instance);
        Event.getInstance().fetchEvents(DBInitializer.instance);
        Track.getInstance().loadAll(DBInitializer.instance);
        clearDatabase(context, null);
    }

    private static void clearDatabase(Context context, Bus bus) {
        // Only the blocking path passes a bus, so CleanEverything is posted there alone.
        if (bus != null) {
            bus.post(new CleanEverything());
        }
        // The delete goes through the content resolver with no selection and finishes before any
        // permit is released.
        context.getContentResolver().delete(HTContract.cleanDbUri, null, null);
        // lets the seven loaders write once the old data is gone
        clearGate.release(7);
    }

    @Override
    public void onListsLoaded(ArrayList<HTList> tasks) {
        try {
            // Lists wait for both the clear and the preferences before anything is written.
            clearGate.acquire();
            listsGate.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Lists whose icon is "all" are skipped. The first inbox stored becomes the default list
        // only while none is set, so an existing default is kept.
        for (HTList list : tasks) {
            if (isNotAllList(list)) {
                normalizeList(list);
                ListContract.insertList(list, context);
                if (list.getIcon().equals("inbox") &&
                    AppData.getDefaultList(context).isEmpty()) {
                    AppData.setDefaultList(context, list.getIdentifier());
                }
            }
        }
        HTApplication.getBus().post(PageInfo.empty());
        synchronized (this) {
            completedCount++;
            // Whichever callback finishes seventh records the fetch date and notifies the
            // listener; with a null listener only the date is stored.
            if (completedCount == 7) {
                AppData.setLastFetchDate(context, new Date());
                if (listener != null) {
                    listener.onFirstLoadingDone();
                }
            }
        }
    }

    /**
     * Called with the id of each list the server reports deleted, which a first download ignores;
     * it is not counted, as onListsLoaded counts the load, failed or not.
     */
    @Override
    public void onListError(String error) {

    }

    private boolean isNotAllList(HTList list) {
        return !list.getIcon().equals("all");
    }

    /**
     * Only fixed lists change: a fixed inbox gets order 3, and any other icon keeps
     * its order.
     */
    private void normalizeList(HTList list) {
        if (list.isFixed()) {
            applyInboxSettings(list);
        }
    }

    private void applyInboxSettings(HTList list) {
        switch (list.getIcon()) {
            case "inbox":
                list.setOrder(3);
                break;
        }
    }

    @Override
    public void onTasksLoaded(ArrayList<HTTask> tasks) {
        try {
            clearGate.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // tasksGate is released only by onTagsLoaded. An interrupt here skips createTasks, but
            // the load is still counted below.
            tasksGate.acquire();
            TaskContract.createTasks(tasks, context);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        HTApplication.getBus().post(PageInfo.empty());

        synchronized (this) {
            completedCount++;
            if (completedCount == 7) {
                AppData.setLastFetchDate(context, new Date());
                if (listener != null) {
                    listener.onFirstLoadingDone();
                }
            }
        }
    }

    /**
     * The error callbacks do nothing and are not counted, so the listener is notified only after
     * all seven result callbacks have run.
     */
    @Override
    public void onTaskError(String error) {

    }

    @Override
    public void onTagsLoaded(ArrayList<HTTag> tasks) {
        try {
            clearGate.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Tags are inserted one by one, before the gates below open.
        for (HTTag tag : tasks) {
            TagContract.insertTag(tag, context);
        }

        // tasks and events wait until the tags are stored
        tasksGate.release();
        eventsGate.release();

        HTApplication.getBus().post(PageInfo.empty());

        synchronized (this) {
            completedCount++;
            if (completedCount == 7) {
                AppData.setLastFetchDate(context, new Date());
                if (listener != null) {
                    listener.onFirstLoadingDone();
                }
            }
        }
    }

    @Override
    public void onCalendarsLoaded(ArrayList<HTCalendar> calendars) {
        try {
            clearGate.acquire();
            // calendarsGate is released by onPreferencesSaved, so calendars and the default
            // calendar are written after the preferences.
            calendarsGate.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        for (HTCalendar calendar : calendars) {
            // Calendars with HTColor.NULL are not stored. The first stored calendar becomes the
            // default when none is set.
            if (calendar.getColor() != HTColor.NULL) {
                CalendarContract.insertCalendar(calendar, context);
                if (AppData.getDefaultCalendar(context).isEmpty()) {
                    AppData.setDefaultCalendar(context, calendar.getIdentifier());
                }
            }
        }

        HTApplication.getBus().post(PageInfo.empty());

        synchronized (this) {
            completedCount++;
            if (completedCount == 7) {
                AppData.setLastFetchDate(context, new Date());
                if (listener != null) {
                    listener.onFirstLoadingDone();
                }
            }
        }
    }

    @Override
    public void onCalendarError(String error) {

    }

    @Override
    public void onEventsLoaded(ArrayList<HTEvent> events) {
        try {
            clearGate.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // eventsGate comes from onTagsLoaded. Alarms for today and tomorrow are scheduled only
            // after the events are inserted, and an interrupt skips both steps along with the two
            // PageInfo posts.
            eventsGate.acquire();
            EventContract.insertEvents(events, context);
            HTApplication.getBus().post(PageInfo.empty());
            ScheduleTodayAndTomorrowAlarms.scheduleAlarms(context);
            HTApplication.getBus().post(PageInfo.empty());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        synchronized (this) {
            completedCount++;
            if (completedCount == 7) {
                AppData.setLastFetchDate(context, new Date());
                if (listener != null) {
                    listener.onFirstLoadingDone();
                }
            }
        }
    }

    @Override
    public void onEventError(String error) {

    }

    @Override
    public void onPreferencesSaved() {
        try {
            clearGate.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // lists and calendars wait until the preferences are stored
        listsGate.release();
        calendarsGate.release();
        // No PageInfo.empty() is posted here, which keeps the posts at the seven added to the page
        // total in the fetch methods.
        synchronized (this) {
            completedCount++;
            if (completedCount == 7) {
                AppData.setLastFetchDate(context, new Date());
                if (listener != null) {
                    listener.onFirstLoadingDone();
                }
            }
        }
    }

    @Override
    public void onTracksLoaded(ArrayList<HTTrack> tracks) {
        try {
            clearGate.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Tracks wait only on clearGate, so they may be written before or after any other kind.
        for (HTTrack track : tracks) {
            TrackContract.createTrack(track, context);
        }

        HTApplication.getBus().post(PageInfo.empty());

        synchronized (this) {
            completedCount++;
            if (completedCount == 7) {
                if (listener != null) {
                    listener.onFirstLoadingDone();
                }
            }
        }
    }

    /**
     * Carries no data; posting it before the delete is the whole signal.
     */
    public static class CleanEverything {

        public CleanEverything() {
        }
    }

    /**
     * Runs on whichever thread delivers the seventh result, after that result's rows are written.
     */
    public interface FirstLoadingDone {

        public abstract void onFirstLoadingDone();
    }

    /**
     * Calls unregisterListeners from doInBackground, so the preference load, the fetch starts and
     * the database delete do not run on the thread that called start.
     */
    static final class UnregisterTask extends AsyncTask<Void, Void, Void> {

        final Context context;

        @Override
        protected Void doInBackground(Void... params) {
            return unregisterInBackground(params);
        }

        protected Void unregisterInBackground(Void... params) {
            DBInitializer.unregisterListeners(context);
            return null;
        }

        UnregisterTask(Context context) {
            super();
            this.context = context;
        }
    }
}

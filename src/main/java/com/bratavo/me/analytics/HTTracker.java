/*
 * Sends every analytics call on to a list of per-service trackers, so callers log each event once
 * and each back end records it in its own format. One HTTracker exists per process. getInstance
 * builds it lazily, and the constructor reads the signed-in user's id from AccountManager and
 * passes it to the tracker singletons in the order AppsFlyer, Google Analytics, Mixpanel,
 * Crashlytics. Each AnalyticsInterface method then loops over that list in the same order and
 * forwards its arguments unchanged. loadAsync makes the same getInstance call on an AsyncTask, so
 * the account lookup and SDK setup happen off the calling thread.
 */
package com.bratavo.me.analytics;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.bratavo.me.analytics.tracker.AppsFlyerTracker;
import com.bratavo.me.analytics.tracker.CrashlyticsTracker;
import com.bratavo.me.analytics.tracker.GoogleAnalyticsTracker;
import com.bratavo.me.analytics.tracker.MixpanelTracker;

import java.util.ArrayList;
import java.util.List;

public class HTTracker implements AnalyticsInterface {

    /**
     * Process-wide singleton, created by the first getInstance call and never reset or replaced
     * afterwards.
     */
    private static HTTracker instance;

    /**
     * Targets of every forwarded call, in the order they were added; the constructor fills it and
     * addTracker may append more. Each log method walks it front to back, so an exception thrown
     * by one tracker means the trackers after it never get that call.
     */
    private List<AnalyticsInterface> trackers;

    /**
     * Loads the tracker on a background thread.
     *
     * Once the tracker is initialized the given listener is called from that background thread.
     *
     * @see HTTracker#getInstance(android.content.Context)
     */
    public static void loadAsync(Context context, AsynchronousLoadListener listener) {
        // Returns at once; the task calls getInstance on its worker thread and passes the result
        // to the listener there, so the listener must hand off to the main thread before touching
        // views.
        new LoadTrackerTask(context, listener).execute();
    }

    /**
     * Synchronized on the class, so a loadAsync task and a direct caller racing on first use still
     * build only one instance; on later calls the context argument is ignored.
     */
    public static synchronized HTTracker getInstance(Context context) {
        if (instance == null) {
            instance = new HTTracker(context);
        }
        return instance;
    }

    /**
     * Reads the account id once; a user who logs in later gets their id through logLogin, which
     * the shown trackers use to replace their user id.
     */
    private HTTracker(Context context) {
        trackers = new ArrayList<>();
        // May be null when no matching account exists; the shown trackers skip setting a user id
        // when it is null or empty.
        String userId = getAccountId(context);
        addTracker(AppsFlyerTracker.getInstance(context, userId));
        addTracker(GoogleAnalyticsTracker.getInstance(context, userId));
        addTracker(MixpanelTracker.getInstance(context, userId));
        addTracker(CrashlyticsTracker.getInstance(context, userId));
    }

    private String getAccountId(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.bratavo.me.account");
        // Only the first account of the type is used, and with no such account the method returns
        // null without calling getUserData. Example: one account whose "id" user data is "42"
        // yields "42".
        return accounts.length > 0 ? accountManager.getUserData(accounts[0], "id") : null;
    }

    /**
     * Package-private hook; trackers appended here receive each call after the four built-in ones.
     */
    void addTracker(AnalyticsInterface tracker) {
        trackers.add(tracker);
    }

    /**
     * Context and Account are passed through so each tracker can read the account's "id" from
     * AccountManager itself when success is 1.
     */
    @Override
    public void logLogin(Context context, String method, int success, Account account, String cause) {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logLogin(context, method, success, account, cause);
        }
    }

    @Override
    public void logLoginHelpClick() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logLoginHelpClick();
        }
    }

    @Override
    public void logLoginSignupClick() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logLoginSignupClick();
        }
    }

    @Override
    public void logSignupClick(String method, int success, String cause) {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logSignupClick(method, success, cause);
        }
    }

    @Override
    public void logAddSelectorClick() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logAddSelectorClick();
        }
    }

    @Override
    public void logAddTaskSelectorClick() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logAddTaskSelectorClick();
        }
    }

    @Override
    public void logAddEventSelectorClick() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logAddEventSelectorClick();
        }
    }

    @Override
    public void logAddTaskQuickaddClick() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logAddTaskQuickaddClick();
        }
    }

    @Override
    public void logAddTaskQuickaddFabClick() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logAddTaskQuickaddFabClick();
        }
    }

    @Override
    public void logAddEventCalendarClick() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logAddEventCalendarClick();
        }
    }

    @Override
    public void logAddListClick() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logAddListClick();
        }
    }

    @Override
    public void logAddTask(String method, String rawContent, int success) {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logAddTask(method, rawContent, success);
        }
    }

    @Override
    public void logAddEvent(String method, String rawContent, int success) {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logAddEvent(method, rawContent, success);
        }
    }

    @Override
    public void logAddList(String method, String rawContent, int success) {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logAddList(method, rawContent, success);
        }
    }

    /**
     * Forwarded like the others, although each tracker shown implements it as an empty method.
     */
    @Override
    public void onNothing() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.onNothing();
        }
    }

    @Override
    public void logWidgetCreated() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logWidgetCreated();
        }
    }

    @Override
    public void logWidgetRemoved() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logWidgetRemoved();
        }
    }

    @Override
    public void logSignupView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logSignupView();
        }
    }

    @Override
    public void logLoginView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logLoginView();
        }
    }

    @Override
    public void logWelcomeTourView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logWelcomeTourView();
        }
    }

    @Override
    public void logTrackTodayView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logTrackTodayView();
        }
    }

    @Override
    public void logTrackUpcomingView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logTrackUpcomingView();
        }
    }

    @Override
    public void logTaskListView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logTaskListView();
        }
    }

    @Override
    public void logStackTaskListView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logStackTaskListView();
        }
    }

    @Override
    public void logTaskEditionView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logTaskEditionView();
        }
    }

    @Override
    public void logTaskCreationView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logTaskCreationView();
        }
    }

    @Override
    public void logTaskInfoCardView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logTaskInfoCardView();
        }
    }

    @Override
    public void logSidebarView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logSidebarView();
        }
    }

    @Override
    public void logPreferencesView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logPreferencesView();
        }
    }

    @Override
    public void logEventEditionView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logEventEditionView();
        }
    }

    @Override
    public void logEventInfoCardView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logEventInfoCardView();
        }
    }

    @Override
    public void logCalendarAgendaView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logCalendarAgendaView();
        }
    }

    @Override
    public void logCalendarWeekView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logCalendarWeekView();
        }
    }

    @Override
    public void logCalendarMonthView() {
        for (AnalyticsInterface tracker : trackers) {
            tracker.logCalendarMonthView();
        }
    }

    /**
     * Callback for loadAsync; onTrackerLoaded runs on the AsyncTask worker thread, not the main
     * thread.
     */
    public interface AsynchronousLoadListener {

        /**
         * Called when the {@link HTTracker} is fully initialized.
         */
        void onTrackerLoaded(HTTracker tracker);
    }
}

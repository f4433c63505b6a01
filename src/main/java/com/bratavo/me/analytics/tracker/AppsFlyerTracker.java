/*
 * Sends app events to AppsFlyer as named in-app events with an optional parameter map. A lazily
 * created singleton sets the SDK key, starts tracking and sets the customer user id once. After
 * that, each interface method maps to a fixed event name and goes through trackEventWithParams,
 * which always passes the application context. View events use the same names that
 * GoogleAnalyticsTracker uses as screen names, for example "Signup-View", so the two back ends
 * report views under matching names.
 */
package com.bratavo.me.analytics.tracker;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.bratavo.me.analytics.AnalyticsInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Help track app's state with the help of appsflyer
 */
public class AppsFlyerTracker implements AnalyticsInterface {

    /**
     * Holds the single instance once the first getInstance call has built it.
     */
    private static AppsFlyerTracker instance;

    /**
     * The context from the first getInstance call; only its application context is handed to the
     * SDK.
     */
    private Context context;

    /**
     * Only the first caller's context and accountId are used; later calls return the existing
     * instance and ignore their arguments.
     */
    public static AppsFlyerTracker getInstance(Context context, String accountId) {
        if (instance == null) {
            instance = new AppsFlyerTracker(context, accountId);
        }
        return instance;
    }

    private AppsFlyerTracker(Context context, String userId) {
        this.context = context;

        // The key is set before sendTracking so the tracking that starts there runs under it.
        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.sendTracking(context.getApplicationContext());
        // A null or empty id leaves the customer user id unset until a successful logLogin
        // supplies one.
        if (!TextUtils.isEmpty(userId)) {
            AppsFlyerLib.setCustomerUserId(userId);
        }
    }

    private void trackEvent(String event) {
        // A null map sends the event with no parameters.
        trackEventWithParams(event, null);
    }

    private void trackEventWithParams(String event, Map<String, Object> eventParams) {
        AppsFlyerLib.trackEvent(context.getApplicationContext(), event, eventParams);
    }

    @Override
    public void logLogin(Context context, String method, int success, Account account, String cause) {
        // Only a success value of exactly 1 with a non-null account updates the user id, and the
        // id is set before the event below is tracked.
        if (success == 1 && account != null) {
            AccountManager accountManager = AccountManager.get(context);
            String userId = accountManager.getUserData(account, "id");
            AppsFlyerLib.setCustomerUserId(userId);
        }

        // Example: logLogin(ctx, "email", 0, null, "timeout") sends "Login-Signin-Click" with
        // Method=email, Success=0, Cause=timeout and leaves the user id alone; with a null cause
        // the Cause key is absent.
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("Method", method);
        eventParams.put("Success", success);
        if (cause != null) {
            eventParams.put("Cause", cause);
        }
        trackEventWithParams("Login-Signin-Click", eventParams);
    }

    @Override
    public void logLoginHelpClick() {
        trackEvent("Login-Help-Click");
    }

    @Override
    public void logLoginSignupClick() {
        trackEvent("Login-Signup-Click");
    }

    @Override
    public void logSignupClick(String method, int success, String cause) {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("Method", method);
        eventParams.put("Success", success);
        if (cause != null) {
            eventParams.put("Cause", cause);
        }
        // Same parameter layout as logLogin, but the customer user id is never touched here.
        trackEventWithParams("Signup-Click", eventParams);
    }

    @Override
    public void logAddSelectorClick() {
        trackEvent("Add-Selector-Click");
    }

    @Override
    public void logAddTaskSelectorClick() {
        trackEvent("Add-Task-Selector-Click");
    }

    @Override
    public void logAddEventSelectorClick() {
        trackEvent("Add-Event-Selector-Click");
    }

    @Override
    public void logAddTaskQuickaddClick() {
        trackEvent("Add-Task-Quickadd-Click");
    }

    @Override
    public void logAddTaskQuickaddFabClick() {
        trackEvent("Add-Task-Quickadd-FAB-Click");
    }

    @Override
    public void logAddEventCalendarClick() {
        trackEvent("Add-Event-Calendar-Click");
    }

    @Override
    public void logAddListClick() {
        trackEvent("Add-List-Click");
    }

    @Override
    public void logAddTask(String method, String rawText, int success) {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("Method", method);
        // HashMap accepts null values, so a null rawText is still put under RawContent rather than
        // left out.
        eventParams.put("RawContent", rawText);
        eventParams.put("Success", success);
        trackEventWithParams("Add-Task", eventParams);
    }

    @Override
    public void logAddEvent(String method, String rawText, int success) {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("Method", method);
        eventParams.put("RawContent", rawText);
        eventParams.put("Success", success);
        trackEventWithParams("Add-Event", eventParams);
    }

    @Override
    public void logAddList(String method, String rawText, int success) {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("Method", method);
        eventParams.put("RawContent", rawText);
        eventParams.put("Success", success);
        trackEventWithParams("Add-List", eventParams);
    }

    /**
     * Nothing is sent to AppsFlyer for this call.
     */
    @Override
    public void onNothing() {

    }

    @Override
    public void logWidgetCreated() {
        trackEvent("Widget-Created");
    }

    @Override
    public void logWidgetRemoved() {
        trackEvent("Widget-Removed");
    }

    @Override
    public void logSignupView() {
        trackEvent("Signup-View");
    }

    @Override
    public void logLoginView() {
        trackEvent("Login-View");
    }

    @Override
    public void logWelcomeTourView() {
        trackEvent("WelcomeTour-View");
    }

    @Override
    public void logTrackTodayView() {
        trackEvent("Track-Today-View");
    }

    @Override
    public void logTrackUpcomingView() {
        trackEvent("Track-Upcoming-View");
    }

    @Override
    public void logTaskListView() {
        trackEvent("TaskList-View");
    }

    @Override
    public void logStackTaskListView() {
        trackEvent("StackTaskList-View");
    }

    @Override
    public void logTaskEditionView() {
        trackEvent("TaskEdition-View");
    }

    @Override
    public void logTaskCreationView() {
        trackEvent("TaskCreation-View");
    }

    @Override
    public void logTaskInfoCardView() {
        trackEvent("TaskInfo-Card-View");
    }

    @Override
    public void logSidebarView() {
        trackEvent("Sidebar-View");
    }

    @Override
    public void logPreferencesView() {
        trackEvent("Preferences-View");
    }

    @Override
    public void logEventEditionView() {
        trackEvent("EventEdition-View");
    }

    @Override
    public void logEventInfoCardView() {
        trackEvent("EventInfo-Card-View");
    }

    @Override
    public void logCalendarAgendaView() {
        trackEvent("Calendar-Agenda-View");
    }

    @Override
    public void logCalendarWeekView() {
        trackEvent("Calendar-Week-View");
    }

    @Override
    public void logCalendarMonthView() {
        trackEvent("Calendar-Month-View");
    }
}

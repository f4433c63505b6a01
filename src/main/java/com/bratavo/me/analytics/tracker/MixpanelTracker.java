/*
 * Sends each AnalyticsInterface call to Mixpanel as a named event, some with a property object. A
 * single lazily created instance wraps one MixpanelAPI, identified with the user id passed on
 * first creation and again after each successful login. Simple screen and click calls go through
 * the one-argument trackEvent; result-bearing calls add Method, Success and optional RawContent
 * and Cause properties.
 */
package com.bratavo.me.analytics.tracker;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.bratavo.me.analytics.AnalyticsInterface;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's events to Mixpanel, under the same names as the other trackers.
 */
public class MixpanelTracker implements AnalyticsInterface {

    /**
     * Created on the first getInstance call and then reused; the context and userId passed to
     * later calls are ignored, so a change of user is picked up only through logLogin.
     */
    private static MixpanelTracker instance;

    private MixpanelAPI mixpanel;

    public static MixpanelTracker getInstance(Context context, String userId) {
        if (instance == null) {
            instance = new MixpanelTracker(context, userId);
        }
        return instance;
    }

    private MixpanelTracker(Context context, String userId) {
        // The application context is used so the tracker does not keep an activity or service
        // context alive for the life of the process.
        mixpanel = MixpanelAPI.getInstance(context.getApplicationContext(), "YOUR_MIXPANEL_TOKEN");
        // An empty or null userId skips identify, leaving events under Mixpanel's default distinct
        // id.
        if (!TextUtils.isEmpty(userId)) {
            identify(userId);
        }
    }

    /**
     * Sets both the id used on tracked events and the People profile id, so events and profile
     * properties attach to the same user.
     */
    private void identify(String userId) {
        mixpanel.identify(userId);
        mixpanel.getPeople().identify(userId);
    }

    private void trackEvent(String event) {
        mixpanel.track(event);
    }

    /**
     * Builds the property object for result-bearing events; rawContent and cause are added only
     * when non-null, so for example logAddTask never carries a Cause key and logLogin never a
     * RawContent key.
     */
    private void trackEvent(String event, String method, String rawContent, int success, String cause) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("Method", method);
            properties.put("Success", success);
            if (rawContent != null) {
                properties.put("RawContent", rawContent);
            }
            if (cause != null) {
                properties.put("Cause", cause);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.track(event, properties);
    }

    @Override
    public void logLogin(Context context, String method, int success, Account account, String cause) {
        // Re-identification needs success exactly 1 and an account; any other value only records
        // the attempt under the id already set. The id comes from the same "id" user data key that
        // HTApi.setCredentials reads.
        if (success == 1 && account != null) {
            identify(AccountManager.get(context).getUserData(account, "id"));
        }
        // Identification happens before tracking, so a successful login event is already
        // attributed to the newly signed-in user.
        trackEvent("Login-Signin-Click", method, null, success, cause);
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
        trackEvent("Signup-Click", method, null, success, cause);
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
    public void logAddTask(String method, String rawContent, int success) {
        trackEvent("Add-Task", method, rawContent, success, null);
    }

    @Override
    public void logAddEvent(String method, String rawContent, int success) {
        trackEvent("Add-Event", method, rawContent, success, null);
    }

    @Override
    public void logAddList(String method, String rawContent, int success) {
        trackEvent("Add-List", method, rawContent, success, null);
    }

    /**
     * Has no Mixpanel event, so calls to it send nothing.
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
        // The string literals are the only link between these calls and the event names seen in
        // Mixpanel; changing one sends later calls under a new event name.
        trackEvent("Calendar-Month-View");
    }
}

/*
 * Sends the interface's events to Google Analytics through one Tracker configured from an XML
 * resource. Clicks become events with category "button" and action "click". Results of adds and
 * widget changes become category "event" with action "status". View methods set the tracker's
 * screen name and then send a screen view hit. The user id is stored on the tracker under "&uid"
 * when the tracker is created and replaced after a successful login, so it applies to every later
 * hit; method and raw-content arguments are never sent.
 */
package com.bratavo.me.analytics.tracker;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bratavo.me.R;
import com.bratavo.me.analytics.AnalyticsInterface;

public class GoogleAnalyticsTracker implements AnalyticsInterface {

    /**
     * Created on the first getInstance call; later calls return it unchanged and ignore their
     * arguments.
     */
    private static GoogleAnalyticsTracker instance;

    /**
     * Shared GoogleAnalytics instance, obtained with the application context; the tracker below is
     * created from it.
     */
    public GoogleAnalytics analytics;
    /**
     * The one tracker every hit goes through; values set on it, such as "&uid" and the screen
     * name, stay in place across hits.
     */
    private Tracker tracker;

    public static GoogleAnalyticsTracker getInstance(Context context, String accountId) {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker(context, accountId);
        }
        return instance;
    }

    private GoogleAnalyticsTracker(Context context, String userId) {
        analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        // Tracker settings come from the google_analytics_tracker XML resource.
        tracker = analytics.newTracker(R.xml.google_analytics_tracker);
        // A null or empty id leaves "&uid" unset, so hits carry no user id until logLogin
        // succeeds.
        if (!TextUtils.isEmpty(userId)) {
            tracker.set("&uid", userId);
        }
    }

    @Override
    public void logLogin(Context context, String method, int success, Account account, String cause) {
        // The uid changes only when success is exactly 1 and account is non-null; it is set before
        // the hit is built, so the login hit itself carries the new id.
        if (success == 1 && account != null) {
            AccountManager accountManager = AccountManager.get(context);
            String userId = accountManager.getUserData(account, "id");
            tracker.set("&uid", userId);
        }
        // success becomes the event value, widened to long. Example: a failed login with cause
        // "timeout" sends category button, action click, label login-signin, value 0, plus a
        // "Cause" parameter.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory("button").setAction("click").setLabel("login-signin").setValue(success);
        if (cause != null) {
            // set adds a raw hit parameter keyed "Cause", and only when cause is non-null.
            builder.set("Cause", cause);
        }
        tracker.send(builder.build());
    }

    @Override
    public void logLoginHelpClick() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("button").setAction("click").setLabel("login-help").build());
    }

    @Override
    public void logLoginSignupClick() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("button").setAction("click").setLabel("login-signup").build());
    }

    @Override
    public void logSignupClick(String method, int success, String cause) {
        // method is ignored; only the success value and the optional cause are sent.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory("button").setAction("click").setLabel("signup").setValue(success);
        if (cause != null) {
            builder.set("Cause", cause);
        }
        tracker.send(builder.build());
    }

    @Override
    public void logAddSelectorClick() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("button").setAction("click").setLabel("selector-add").build());
    }

    @Override
    public void logAddTaskSelectorClick() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("button").setAction("click").setLabel("selector-addtask").build());
    }

    @Override
    public void logAddEventSelectorClick() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("button").setAction("click").setLabel("selector-addevent").build());
    }

    @Override
    public void logAddTaskQuickaddClick() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("button").setAction("click").setLabel("quickadd-addtask").build());
    }

    @Override
    public void logAddTaskQuickaddFabClick() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("button").setAction("click").setLabel("quickadd-addtask-fab").build());
    }

    @Override
    public void logAddEventCalendarClick() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("button").setAction("click").setLabel("calendar-addevent").build());
    }

    @Override
    public void logAddListClick() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("button").setAction("click").setLabel("sidebar-addlist").build());
    }

    @Override
    public void logAddTask(String method, String rawText, int success) {
        // Example: logAddTask("voice", "buy milk", 1) sends category event, action status, label
        // addtask, value 1; the method and the text are dropped.
        tracker.send(new HitBuilders.EventBuilder().setCategory("event").setAction("status").setLabel("addtask").setValue(success).build());
    }

    @Override
    public void logAddEvent(String method, String rawText, int success) {
        tracker.send(new HitBuilders.EventBuilder().setCategory("event").setAction("status").setLabel("addevent").setValue(success).build());
    }

    @Override
    public void logAddList(String method, String rawText, int success) {
        tracker.send(new HitBuilders.EventBuilder().setCategory("event").setAction("status").setLabel("addlist").setValue(success).build());
    }

    /**
     * Nothing is sent for this call.
     */
    @Override
    public void onNothing() {

    }

    @Override
    public void logWidgetCreated() {
        // Widget hits carry only the label, with no value.
        tracker.send(new HitBuilders.EventBuilder().setCategory("event").setAction("status").setLabel("widget_created").build());
    }

    @Override
    public void logWidgetRemoved() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("event").setAction("status").setLabel("widget_removed").build());
    }

    @Override
    public void logSignupView() {
        // The screen name must be set before sending, because the screen view hit takes its name
        // from the tracker; it also stays on the tracker for later hits until another view method
        // changes it.
        tracker.setScreenName("Signup-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logLoginView() {
        tracker.setScreenName("Login-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logWelcomeTourView() {
        tracker.setScreenName("WelcomeTour-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logTrackTodayView() {
        tracker.setScreenName("Track-Today-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logTrackUpcomingView() {
        tracker.setScreenName("Track-Upcoming-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logTaskListView() {
        tracker.setScreenName("TaskList-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logStackTaskListView() {
        tracker.setScreenName("StackTaskList-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logTaskEditionView() {
        tracker.setScreenName("TaskEdition-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logTaskCreationView() {
        tracker.setScreenName("TaskCreation-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logTaskInfoCardView() {
        tracker.setScreenName("TaskInfo-Card-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logSidebarView() {
        tracker.setScreenName("Sidebar-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logPreferencesView() {
        tracker.setScreenName("Preferences-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logEventEditionView() {
        tracker.setScreenName("EventEdition-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logEventInfoCardView() {
        tracker.setScreenName("EventInfo-Card-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logCalendarAgendaView() {
        tracker.setScreenName("Calendar-Agenda-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logCalendarWeekView() {
        tracker.setScreenName("Calendar-Week-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logCalendarMonthView() {
        tracker.setScreenName("Calendar-Month-View");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}

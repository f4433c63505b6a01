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

/**
 * Every hit goes through one Tracker built from the R.xml.google_analytics_tracker resource.
 */
public class GoogleAnalyticsTracker implements AnalyticsInterface {

    private static GoogleAnalyticsTracker instance;

    public GoogleAnalytics analytics;
    private Tracker tracker;

    public static GoogleAnalyticsTracker getInstance(Context context, String accountId) {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker(context, accountId);
        }
        return instance;
    }

    /**
     * The userId is used only on first construction; later changes come through logLogin.
     */
    private GoogleAnalyticsTracker(Context context, String userId) {
        analytics = GoogleAnalytics.a(context.getApplicationContext());
        tracker = analytics.a(R.xml.google_analytics_tracker);
        // A null or empty id skips the "&uid" call.
        if (!TextUtils.isEmpty(userId)) {
            tracker.a("&uid", userId);
        }
    }

    @Override
    public void logLogin(Context context, String method, int success, Account account, String cause) {
        // On a successful login with a non-null account, the account's "id" user data replaces
        // "&uid" before the hit is built and sent.
        if (success == 1 && account != null) {
            AccountManager accountManager = AccountManager.get(context);
            String userId = accountManager.getUserData(account, "id");
            tracker.a("&uid", userId);
        }
        // Click events share "button" and "click" and differ only in the third string. The success
        // int is passed into the chain unchanged, and the method argument is not part of this hit.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().a("button").b("click").c("login-signin").a(success);
        // The cause is added only when it is non-null.
        if (cause != null) {
            builder.a("Cause", cause);
        }
        tracker.a(builder.a());
    }

    @Override
    public void logLoginHelpClick() {
        tracker.a(new HitBuilders.EventBuilder().a("button").b("click").c("login-help").a());
    }

    @Override
    public void logLoginSignupClick() {
        tracker.a(new HitBuilders.EventBuilder().a("button").b("click").c("login-signup").a());
    }

    @Override
    public void logSignupClick(String method, int success, String cause) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().a("button").b("click").c("signup").a(success);
        if (cause != null) {
            builder.a("Cause", cause);
        }
        tracker.a(builder.a());
    }

    @Override
    public void logAddSelectorClick() {
        tracker.a(new HitBuilders.EventBuilder().a("button").b("click").c("selector-add").a());
    }

    @Override
    public void logAddTaskSelectorClick() {
        tracker.a(new HitBuilders.EventBuilder().a("button").b("click").c("selector-addtask").a());
    }

    @Override
    public void logAddEventSelectorClick() {
        tracker.a(new HitBuilders.EventBuilder().a("button").b("click").c("selector-addevent").a());
    }

    @Override
    public void logAddTaskQuickaddClick() {
        tracker.a(new HitBuilders.EventBuilder().a("button").b("click").c("quickadd-addtask").a());
    }

    @Override
    public void logAddTaskQuickaddFabClick() {
        tracker.a(new HitBuilders.EventBuilder().a("button").b("click").c("quickadd-addtask-fab").a());
    }

    @Override
    public void logAddEventCalendarClick() {
        tracker.a(new HitBuilders.EventBuilder().a("button").b("click").c("calendar-addevent").a());
    }

    @Override
    public void logAddListClick() {
        tracker.a(new HitBuilders.EventBuilder().a("button").b("click").c("sidebar-addlist").a());
    }

    @Override
    public void logAddTask(String method, String rawText, int success) {
        // Result events use "event" and "status" instead of "button" and "click", so add results
        // and widget changes stay apart from button clicks.
        tracker.a(new HitBuilders.EventBuilder().a("event").b("status").c("addtask").a(success).a());
    }

    @Override
    public void logAddEvent(String method, String rawText, int success) {
        tracker.a(new HitBuilders.EventBuilder().a("event").b("status").c("addevent").a(success).a());
    }

    @Override
    public void logAddList(String method, String rawText, int success) {
        tracker.a(new HitBuilders.EventBuilder().a("event").b("status").c("addlist").a(success).a());
    }

    @Override
    public void onNothing() {

    }

    @Override
    public void logWidgetCreated() {
        tracker.a(new HitBuilders.EventBuilder().a("event").b("status").c("widget_created").a());
    }

    @Override
    public void logWidgetRemoved() {
        tracker.a(new HitBuilders.EventBuilder().a("event").b("status").c("widget_removed").a());
    }

    @Override
    public void logSignupView() {
        // View names match the AppsFlyer event names, so views line up across both reports. Every
        // view method follows the same order: the name call first, then the ScreenViewBuilder hit.
        tracker.a("Signup-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

    @Override
    public void logLoginView() {
        tracker.a("Login-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

    @Override
    public void logWelcomeTourView() {
        tracker.a("WelcomeTour-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

    @Override
    public void logTrackTodayView() {
        tracker.a("Track-Today-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

    @Override
    public void logTrackUpcomingView() {
        tracker.a("Track-Upcoming-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

    @Override
    public void logTaskListView() {
        tracker.a("TaskList-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

    @Override
    public void logStackTaskListView() {
        tracker.a("StackTaskList-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

    @Override
    public void logTaskEditionView() {
        tracker.a("TaskEdition-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

    @Override
    public void logTaskCreationView() {
        tracker.a("TaskCreation-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

    @Override
    public void logTaskInfoCardView() {
        tracker.a("TaskInfo-Card-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

    @Override
    public void logSidebarView() {
        tracker.a("Sidebar-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

    @Override
    public void logPreferencesView() {
        tracker.a("Preferences-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

    @Override
    public void logEventEditionView() {
        tracker.a("EventEdition-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

    @Override
    public void logEventInfoCardView() {
        tracker.a("EventInfo-Card-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

    @Override
    public void logCalendarAgendaView() {
        tracker.a("Calendar-Agenda-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

    @Override
    public void logCalendarWeekView() {
        tracker.a("Calendar-Week-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

    @Override
    public void logCalendarMonthView() {
        tracker.a("Calendar-Month-View");
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

}

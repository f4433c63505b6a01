/*
 * Reports crashes and usage events through Fabric's Crashlytics and Answers kits. The singleton
 * constructor registers both kits with Fabric and sets the Crashlytics user identifier. Login and
 * signup go to Answers' built-in LoginEvent and SignUpEvent, screen opens go to ContentViewEvent,
 * and every other call becomes a CustomEvent with a fixed name. The integer success flag from the
 * interface becomes a boolean for login and signup, true only when it equals 1.
 */
package com.bratavo.me.analytics.tracker;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.bratavo.me.analytics.AnalyticsInterface;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsTracker implements AnalyticsInterface {

    /**
     * Created by the first getInstance call; later calls return it and ignore their arguments.
     */
    private static CrashlyticsTracker instance;

    /**
     * Both kits are built during field initialization, which runs before the constructor body, so
     * they exist when Fabric.with registers them.
     */
    private Crashlytics crashlytics = new Crashlytics();
    private Answers answers = new Answers();

    public static CrashlyticsTracker getInstance(Context context, String userId) {
        if (instance == null) {
            instance = new CrashlyticsTracker(context, userId);
        }
        return instance;
    }

    private CrashlyticsTracker(Context context, String userId) {
        // Registers both kits with Fabric using the given context; every log method below goes
        // through answers, so it relies on this having run.
        Fabric.with(context, crashlytics, answers);
        // With a null or empty id no identifier is set; a later successful logLogin can set it.
        if (!TextUtils.isEmpty(userId)) {
            Crashlytics.setUserIdentifier(userId);
        }
    }

    /**
     * Shared by the click events; the event carries only its name, with no attributes.
     */
    private void logCustomEvent(String event) {
        answers.logCustom(new CustomEvent(event));
    }

    @Override
    public void logLogin(Context context, String method, int success, Account account, String cause) {
        // The identifier changes only for success == 1 with a non-null account, and it is set
        // before the login event is logged.
        if (success == 1 && account != null) {
            AccountManager accountManager = AccountManager.get(context);
            String userId = accountManager.getUserData(account, "id");
            Crashlytics.setUserIdentifier(userId);
        }

        // Example: success 1 logs success=true, while 0 or any other value such as 2 logs false;
        // method is stored as the event's method.
        LoginEvent loginEvent = new LoginEvent()
                .putMethod(method)
                .putSuccess(success == 1);
        if (cause != null) {
            // Cause is added only when non-null, as a custom attribute next to the built-in
            // fields.
            loginEvent.putCustomAttribute("Cause", cause);
        }
        answers.logLogin(loginEvent);
    }

    @Override
    public void logLoginHelpClick() {
        logCustomEvent("Login-Help-Click");
    }

    @Override
    public void logLoginSignupClick() {
        logCustomEvent("Login-Signup-Click");
    }

    @Override
    public void logSignupClick(String method, int success, String cause) {
        SignUpEvent signUpEvent = new SignUpEvent()
                .putMethod(method)
                .putSuccess(success == 1);
        if (cause != null) {
            signUpEvent.putCustomAttribute("Cause", cause);
        }
        answers.logSignUp(signUpEvent);
    }

    @Override
    public void logAddSelectorClick() {
        logCustomEvent("Add-Selector-Click");
    }

    @Override
    public void logAddTaskSelectorClick() {
        logCustomEvent("Add-Task-Selector-Click");
    }

    @Override
    public void logAddEventSelectorClick() {
        logCustomEvent("Add-Event-Selector-Click");
    }

    @Override
    public void logAddTaskQuickaddClick() {
        logCustomEvent("Add-Task-Quickadd-Click");
    }

    @Override
    public void logAddTaskQuickaddFabClick() {
        logCustomEvent("Add-Task-Quickadd-FAB-Click");
    }

    @Override
    public void logAddEventCalendarClick() {
        logCustomEvent("Add-Event-Calendar-Click");
    }

    @Override
    public void logAddListClick() {
        logCustomEvent("Add-List-Click");
    }

    @Override
    public void logAddTask(String method, String rawText, int success) {
        // Unlike login, Success stays a number here, so the Add events report the raw int, such as
        // 1 or 0, rather than a boolean.
        CustomEvent addedTask = new CustomEvent("Add-Task")
                .putCustomAttribute("Method", method)
                .putCustomAttribute("RawContent", rawText)
                .putCustomAttribute("Success", success);
        answers.logCustom(addedTask);
    }


    @Override
    public void logAddEvent(String method, String rawText, int success) {
        CustomEvent addedEvent = new CustomEvent("Add-Event")
                .putCustomAttribute("Method", method)
                .putCustomAttribute("RawContent", rawText)
                .putCustomAttribute("Success", success);
        answers.logCustom(addedEvent);
    }


    @Override
    public void logAddList(String method, String rawText, int success) {
        CustomEvent addedList = new CustomEvent("Add-List")
                .putCustomAttribute("Method", method)
                .putCustomAttribute("RawContent", rawText)
                .putCustomAttribute("Success", success);
        answers.logCustom(addedList);
    }

    @Override
    public void onNothing() {

    }

    @Override
    public void logWidgetCreated() {
        // Builds the CustomEvent inline, which does the same as calling logCustomEvent with this
        // name.
        answers.logCustom(new CustomEvent("Widget-Created"));
    }

    @Override
    public void logWidgetRemoved() {
        answers.logCustom(new CustomEvent("Widget-Removed"));
    }

    @Override
    public void logSignupView() {
        // Content type groups the views: "Screen" for full screens, "Track" for the Today and
        // Upcoming views, and "List", "Stack", "Task" or "Event" for views that set no content
        // name.
        answers.logContentView(new ContentViewEvent().putContentName("Sign up").putContentType("Screen"));
    }

    @Override
    public void logLoginView() {
        answers.logContentView(new ContentViewEvent().putContentName("Login").putContentType("Screen"));
    }

    @Override
    public void logWelcomeTourView() {
        answers.logContentView(new ContentViewEvent().putContentName("Welcome tour").putContentType("Screen"));
    }

    @Override
    public void logTrackTodayView() {
        answers.logContentView(new ContentViewEvent().putContentName("Today").putContentType("Track"));
    }

    @Override
    public void logTrackUpcomingView() {
        answers.logContentView(new ContentViewEvent().putContentName("Upcoming").putContentType("Track"));
    }

    @Override
    public void logTaskListView() {
        // Only a content type is set, so every task-list view is grouped under "List" with no
        // name.
        answers.logContentView(new ContentViewEvent().putContentType("List"));
    }

    @Override
    public void logStackTaskListView() {
        answers.logContentView(new ContentViewEvent().putContentType("Stack"));
    }

    @Override
    public void logTaskEditionView() {
        answers.logContentView(new ContentViewEvent().putContentName("Task edition").putContentType("Screen"));
    }

    @Override
    public void logTaskCreationView() {
        answers.logContentView(new ContentViewEvent().putContentName("Task creation").putContentType("Screen"));
    }

    @Override
    public void logTaskInfoCardView() {
        answers.logContentView(new ContentViewEvent().putContentType("Task"));
    }

    @Override
    public void logSidebarView() {
        answers.logContentView(new ContentViewEvent().putContentName("Side bar").putContentType("Screen"));
    }

    @Override
    public void logPreferencesView() {
        answers.logContentView(new ContentViewEvent().putContentName("Preferences").putContentType("Screen"));
    }

    @Override
    public void logEventEditionView() {
        answers.logContentView(new ContentViewEvent().putContentName("Event edition").putContentType("Screen"));
    }

    @Override
    public void logEventInfoCardView() {
        answers.logContentView(new ContentViewEvent().putContentType("Event"));
    }

    @Override
    public void logCalendarAgendaView() {
        answers.logContentView(new ContentViewEvent().putContentName("Calendar Agenda").putContentType("Screen"));
    }

    @Override
    public void logCalendarWeekView() {
        answers.logContentView(new ContentViewEvent().putContentName("Calendar Week").putContentType("Screen"));
    }

    @Override
    public void logCalendarMonthView() {
        answers.logContentView(new ContentViewEvent().putContentName("Calendar Month").putContentType("Screen"));
    }
}

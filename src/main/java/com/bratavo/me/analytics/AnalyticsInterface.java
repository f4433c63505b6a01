/*
 * Lists every analytics event the app can report, one method per event, so screens and flows call
 * a single interface and each implementation maps calls to its own event names and properties.
 */
package com.bratavo.me.analytics;

import android.accounts.Account;
import android.content.Context;

/**
 * What the app reports to analytics. HTTracker fans each call out to every backend tracker.
 */
public interface AnalyticsInterface {
    /**
     * success is an int rather than a boolean; MixpanelTracker treats 1 as success and
     * re-identifies the user from the account's id user data only then.
     */
    void logLogin(Context context, String method, int success, Account account, String cause);
    void logLoginHelpClick();
    void logLoginSignupClick();
    void logSignupClick(String method, int success, String cause);
    void logAddSelectorClick();
    void logAddTaskSelectorClick();
    void logAddEventSelectorClick();
    void logAddTaskQuickaddClick();
    void logAddTaskQuickaddFabClick();
    void logAddEventCalendarClick();
    void logAddListClick();
    void logAddTask(String method, String rawContent, int success);
    void logAddEvent(String method, String rawContent, int success);
    void logAddList(String method, String rawContent, int success);
    /**
     * MixpanelTracker implements this with an empty body.
     */
    void onNothing();
    void logWidgetCreated();
    void logWidgetRemoved();
    void logSignupView();
    void logLoginView();
    void logWelcomeTourView();
    void logTrackTodayView();
    void logTrackUpcomingView();
    void logTaskListView();
    void logStackTaskListView();
    void logTaskEditionView();
    void logTaskCreationView();
    void logTaskInfoCardView();
    void logSidebarView();
    void logPreferencesView();
    void logEventEditionView();
    void logEventInfoCardView();
    void logCalendarAgendaView();
    void logCalendarWeekView();
    void logCalendarMonthView();
}

/*
 * Groups the callback interfaces through which server calls report, one nested interface per kind
 * of data or action. Load methods receive the whole parsed list, while Login and Register deliver
 * an enum result together with an HTUser.
 */
package com.bratavo.me.api;

import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTSubscriptionData;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.model.HTTrack;
import com.bratavo.me.model.HTUser;

import java.util.ArrayList;

/**
 * What each server call reports back. The error methods of the paged calls carry the ids the
 * server says were deleted.
 */
public interface ApiCallback {

    interface Calendar {
        void onCalendarsLoaded(ArrayList<HTCalendar> calendars);

        void onCalendarError(String deletedId);
    }

    interface Event {
        void onEventsLoaded(ArrayList<HTEvent> events);

        void onEventError(String deletedId);
    }

    interface List {
        void onListsLoaded(ArrayList<HTList> lists);

        void onListError(String deletedId);
    }

    /**
     * Tag and Track have no error method, so no deleted ids are reported for them.
     */
    interface Tag {
        void onTagsLoaded(ArrayList<HTTag> tags);
    }

    interface Task {
        void onTasksLoaded(ArrayList<HTTask> tasks);

        void onTaskError(String deletedId);
    }

    interface Track {
        void onTracksLoaded(ArrayList<HTTrack> tracks);
    }

    interface Preferences {
        void onPreferencesSaved();
    }

    interface Login {
        enum LoginRegister {OK, INCORRECT, FAILURE}

        void onLoginResult(LoginRegister result, HTUser user);
    }

    interface Register {
        enum RegisterResult {OK, INVALID_EMAIL, INVALID_PASSWORD, USER_ALREADY_EXISTS, USER_ALREADY_EXISTS_BUT_NOT_VALIDATED, FAILURE}

        void onRegisterResult(RegisterResult result, HTUser user);
    }

    /**
     * Subscribing has no payload: only success or failure is reported.
     */
    interface SubscribeCallback {
        void onSubscribed();

        void onSubscribeFailed();
    }

    /**
     * Implementers get both the clearing result and the loaded subscription data through this one
     * interface.
     */
    interface UserData {
        void onUserDataCleared();

        void onUserDataError(String mail2task);

        void onSubscriptionLoaded(HTSubscriptionData subscriptionData);
    }
}

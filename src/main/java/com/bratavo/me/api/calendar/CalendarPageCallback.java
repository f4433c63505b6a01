/*
 * Carries one async calendar page's outcome back to its Calendar: a response goes to
 * handleResponse in non-blocking mode, and a network failure ends paging by delivering the owner's
 * calendars gathered so far.
 */
package com.bratavo.me.api.calendar;

import com.bratavo.me.api.ApiCallback;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class CalendarPageCallback implements Callback {
    final Calendar owner;
    final ApiCallback.Calendar callback;
    final int page;

    CalendarPageCallback(Calendar owner, ApiCallback.Calendar callback, int page) {
        this.owner = owner;
        this.callback = callback;
        this.page = page;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        callback.onCalendarsLoaded(owner.calendars);
    }

    @Override
    public void onResponse(Response response) {

        owner.handleResponse(response, page, callback, false);
    }

}

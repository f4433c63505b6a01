/*
 * Carries one async event page's outcome back to its Event: a response continues through
 * handleResponse in non-blocking mode, and a network failure ends paging by delivering the owner's
 * events gathered so far.
 */
package com.bratavo.me.api.event;

import com.bratavo.me.api.ApiCallback;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class EventPageCallback implements Callback {
    final Event owner;
    final ApiCallback.Event callback;
    final int page;

    EventPageCallback(Event owner, ApiCallback.Event callback, int page) {
        this.owner = owner;
        this.callback = callback;
        this.page = page;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        callback.onEventsLoaded(owner.events);
    }

    @Override
    public void onResponse(Response response) {

        owner.handleResponse(response, page, callback, false);
    }

}

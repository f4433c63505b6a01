/*
 * Loads the user's calendars from the server page by page into one shared list and hands it to an
 * ApiCallback.Calendar. There are three entry points: fetchCalendars runs asynchronously through
 * OkHttp with a CalendarPageCallback per page, fetchCalendarsSync blocks, and fetchCalendarsSince
 * blocks using a timestamped URL. Every page goes through parseResponse. It appends the page's
 * calendars, reports deleted ids, posts a PageInfo, and then either requests the next page in the
 * same mode or calls onCalendarsLoaded.
 */
package com.bratavo.me.api.calendar;

import com.bratavo.me.HTApplication;
import com.bratavo.me.api.ApiCall;
import com.bratavo.me.api.ApiCallback;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.api.PageInfo;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTColor;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Calendar extends ApiCall {

    private static final Calendar INSTANCE = new Calendar();

    public static Calendar getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getEndpointPath() {
        return "calendar";
    }

    /**
     * Collects calendars across all pages of one fetch and is package-private so
     * CalendarPageCallback can deliver it on failure. Each public fetch method replaces it on this
     * singleton, so pages still arriving from an earlier fetch append to the newer list.
     */
    ArrayList<HTCalendar> calendars;

    /**
     * Returns at once after enqueuing page 0; the list arrives later through cb, on the thread
     * OkHttp runs callbacks on.
     */
    public void fetchCalendars(ApiCallback.Calendar cb) {
        calendars = new ArrayList<HTCalendar>();

        fetchPage(0, cb);
    }

    private void fetchPage(int page, ApiCallback.Calendar cb) {
        HttpUrl url = getPageUrl(page);

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = HTApi.getClient().newCall(request);

        // Because the next page is enqueued from the callback rather than called directly, the
        // async chain does not deepen the stack.
        call.enqueue(new CalendarPageCallback(this, cb, page));
    }

    final void handleResponse(Response response, int page, ApiCallback.Calendar cb, boolean sync) {
        // Both async and blocking loads enter here with continueSync false, so paging never
        // switches to the since-timestamp URL, and syncFrom 0 goes unused.
        parseResponse(response, page, cb, sync, false, 0);
    }

    private void parseResponse(Response response, int page, ApiCallback.Calendar cb, boolean sync,
                               boolean continueSync, long syncFrom) {
        JSONObject object;
        try {
            if (response.isSuccessful()) {
                object = new JSONObject(response.body().string());

                // When isResponseOk gives false, this returns without any callback, so
                // onCalendarsLoaded is never called.
                if (!isResponseOk(object)) {
                    // TODO: handle failure
                    return;
                }

                parseCalendars(object, calendars);

                // Each id under deleted reaches onCalendarError one at a time, before the next
                // page is requested.
                if (object.has("deleted")) {
                    notifyDeleted(cb, object.getJSONArray("deleted"));
                }

                boolean hasMore = hasMorePages(object);
                // One empty PageInfo is posted per parsed page, so three pages post three events.
                HTApplication.getBus().post(PageInfo.empty());

                try {
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The next page keeps the first page's mode, checked in this order:
                // since-timestamp, then blocking, then async. For example, a fetchCalendarsSince
                // chain with more pages calls fetchPageSince with the same timestamp and page 1.
                if (hasMore) {
                    if (continueSync) {
                        fetchPageSince(syncFrom, page + 1, cb);
                    } else if (sync) {
                        fetchPageSync(page + 1, cb);
                    } else {
                        fetchPage(page + 1, cb);
                    }
                } else {
                    cb.onCalendarsLoaded(calendars);
                }
            } else {
                try {
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A non-success HTTP status ends paging and delivers what earlier pages added,
                // which may be an empty list; malformed JSON or a failed body read below does the
                // same.
                cb.onCalendarsLoaded(calendars);
            }
        } catch (JSONException e) {
            // TODO: is this user facing and need handling?
            e.printStackTrace();
            cb.onCalendarsLoaded(calendars);
        } catch (IOException e) {
            // TODO: is this user facing and need handling?
            e.printStackTrace();
            cb.onCalendarsLoaded(calendars);
        }
    }

    private void notifyDeleted(ApiCallback.Calendar cb, JSONArray deleted) {
        for (int i = 0; i < deleted.length(); i++) {
            cb.onCalendarError(deleted.optString(i));
        }
    }

    public void fetchCalendarsSync(ApiCallback.Calendar cb) {
        calendars = new ArrayList<HTCalendar>();

        fetchPageSync(0, cb);
    }

    /**
     * Each further page recurses through parseResponse, so the stack grows with every page. An
     * IOException ends paging and delivers the calendars gathered so far.
     */
    private void fetchPageSync(int page, ApiCallback.Calendar cb) {
        HttpUrl url = getPageUrl(page);

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = HTApi.getClient().newCall(request);

        try {
            Response response = call.execute();

            handleResponse(response, page, cb, true);
        } catch (IOException e) {
            e.printStackTrace();
            cb.onCalendarsLoaded(calendars);
        }
    }

    /**
     * A missing data array adds nothing. An entry that fails parseCalendar is skipped, but a
     * non-object entry throws from getJSONObject outside the inner try and ends the loop, dropping
     * all later entries.
     */
    private void parseCalendars(JSONObject resp, ArrayList<HTCalendar> calendars) {
        try {
            JSONArray array = resp.getJSONArray("data");

            for (int i = 0; i < array.length(); i++) {
                JSONObject eventObject = array.getJSONObject(i);

                try {
                    HTCalendar event = parseCalendar(eventObject);

                    calendars.add(event);
                } catch (JSONException e) {
                    // Skip calendars that cannot be parsed
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The string at _id.$id becomes the first HTCalendar argument. A missing or non-integer icon
     * falls back to HTColor.NULL, while a missing _id or description throws to the caller.
     */
    public static HTCalendar parseCalendar(JSONObject object) throws JSONException {
        String title = object.getJSONObject("_id").getString("$id");
        String description = object.getString("description");
        HTColor color;
        try {
            color = HTColor.fromValue(object.getInt("icon"));
        } catch (JSONException e) {
            color = HTColor.NULL;
        }
        return new HTCalendar(title, description, color);
    }



    // Since Sync api

    public void fetchCalendarsSince(long timestamp, ApiCallback.Calendar cb) {
        calendars = new ArrayList<HTCalendar>();

        fetchPageSince(timestamp, 0, cb);
    }

    /**
     * The URL is the base path plus lastcalendars and the timestamp, with id, token and page as
     * query parameters. The request runs blocking, and a network error delivers the partial list.
     */
    private void fetchPageSince(long timestamp, int page, ApiCallback.Calendar cb) {
        HttpUrl.Builder builder = newBaseUrlBuilder();
        HttpUrl url = builder
                .addPathSegment("lastcalendars")
                .addPathSegment(String.valueOf(timestamp))
                .addQueryParameter("id", getUserId())
                .addQueryParameter("token", getAuthToken())
                .addQueryParameter("page", String.valueOf(page))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = HTApi.getClient().newCall(request);

        try {
            Response response = call.execute();

            parseResponse(response, page, cb, true, true, timestamp);
        } catch (IOException e) {
            e.printStackTrace();
            cb.onCalendarsLoaded(calendars);
        }
    }
}

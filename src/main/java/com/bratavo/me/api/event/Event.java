/*
 * Talks to the server's event endpoint. It pages events in, either asynchronously through
 * EventPageCallback, blocking, or since a timestamp, into a shared list delivered through
 * ApiCallback.Event. It also creates, updates and deletes single events with blocking calls.
 * parseEvent turns server JSON into HTEvent and is reused for series and for RepetitiveEvent.
 * encodeEvent does the reverse for POST and PUT bodies. The paging path matches Calendar's:
 * parseResponse appends, reports deleted ids, posts a PageInfo, and then continues in the same
 * mode or delivers the list.
 */
package com.bratavo.me.api.event;

import com.bratavo.me.HTApplication;
import com.bratavo.me.api.ApiCall;
import com.bratavo.me.api.ApiCallback;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.api.PageInfo;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.model.HTAlarmTime;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.model.TempIdMaker;
import com.bratavo.me.utils.TimeUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event extends ApiCall {

    private static final Event INSTANCE = new Event();

    public static Event getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getEndpointPath() {
        return "event";
    }

    /**
     * Holds events from every page of the current fetch and is package-private for
     * EventPageCallback. Each public fetch replaces it, so late pages from an earlier fetch land
     * in the newer list.
     */
    ArrayList<HTEvent> events;

    public void fetchEvents(ApiCallback.Event cb) {
        events = new ArrayList<>();

        fetchPage(0, cb);
    }

    private void fetchPage(int page, ApiCallback.Event cb) {
        HttpUrl url = getPageUrl(page);

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = HTApi.getClient().newCall(request);

        // The next page is requested from within the callback, so async paging adds no stack
        // depth.
        call.enqueue(new EventPageCallback(this, cb, page));
    }

    final void handleResponse(Response response, int page, ApiCallback.Event cb, boolean sync) {
        // Both async and blocking paging enter with continueSync false, so they never move to the
        // lastevents URL.
        parseResponse(response, page, cb, sync, false, 0);
    }

    private void parseResponse(Response response, int page, ApiCallback.Event cb, boolean sync,
                               boolean continueSync, long syncFrom) {
        JSONObject object;
        try {
            if (response.isSuccessful()) {
                object = new JSONObject(response.body().string());

                // When isResponseOk gives false, this returns with no callback at all.
                if (!isResponseOk(object)) {
                    // TODO: handle failure
                    return;
                }

                parseEvents(object, events);

                if (object.has("deleted")) {
                    // Each deleted id is reported separately through onEventError before paging
                    // continues.
                    notifyDeleted(cb, object.getJSONArray("deleted"));
                }

                boolean hasMore = hasMorePages(object);
                HTApplication.getBus().post(PageInfo.empty());

                try {
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Continuation keeps the starting mode, checked as since-timestamp, then blocking,
                // then async. A fetchEventsSince chain therefore reuses its timestamp for page +
                // 1.
                if (hasMore) {
                    if (continueSync) {
                        fetchPageSince(syncFrom, page + 1, cb);
                    } else if (sync) {
                        fetchPageSync(page + 1, cb);
                    } else {
                        fetchPage(page + 1, cb);
                    }
                } else {
                    cb.onEventsLoaded(events);
                }
            } else {
                try {
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A non-success status, bad JSON or a failed body read all end paging and deliver
                // the events gathered so far.
                cb.onEventsLoaded(events);
            }
        } catch (JSONException e) {
            // TODO: is this user facing and need handling?
            e.printStackTrace();
            cb.onEventsLoaded(events);
        } catch (IOException e) {
            // TODO: is this user facing and need handling?
            e.printStackTrace();
            cb.onEventsLoaded(events);
        }
    }

    private void notifyDeleted(ApiCallback.Event cb, JSONArray deleted) {
        for (int i = 0; i < deleted.length(); i++) {
            cb.onEventError(deleted.optString(i));
        }
    }

    public void fetchEventsSync(ApiCallback.Event cb) {
        events = new ArrayList<>();

        fetchPageSync(0, cb);
    }

    /**
     * Each further page recurses through parseResponse, so the stack grows with every page. An
     * IOException ends paging and delivers the events gathered so far.
     */
    private void fetchPageSync(int page, ApiCallback.Event cb) {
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
            cb.onEventsLoaded(events);
        }
    }

    /**
     * A missing data array adds nothing. An entry failing parseEvent is skipped, but a non-object
     * entry throws outside the inner try and ends the loop.
     */
    private void parseEvents(JSONObject resp, ArrayList<HTEvent> events) {
        try {
            JSONArray array = resp.getJSONArray("data");

            for (int i = 0; i < array.length(); i++) {
                JSONObject eventObject = array.getJSONObject(i);

                try {
                    HTEvent event = parseEvent(eventObject);

                    events.add(event);
                } catch (JSONException e) {
                    // Skip events that cannot be parsed
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static HTEvent parseEvent(JSONObject object) throws JSONException {
        // New formatters are built on every call and parse in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat formatterAlt = new SimpleDateFormat("yyyy-MM-dd");

        String id = object.getJSONObject("_id").getString("$id");
        String title = object.getString("title");
        java.util.Date startDate = null;
        java.util.Date endDate;
        try {
            // A date-time value such as 2015-06-01 10:30 matches the first pattern. A bare
            // 2015-06-01 fails it, falls back to the date-only pattern and gives midnight. If both
            // fail, endDate is null and startDate keeps whatever the last successful parse gave,
            // or null.
            startDate = formatter.parse(object.getString("sdate"));
            endDate = formatter.parse(object.getString("edate"));
        } catch (ParseException e) {
            try {
                startDate = formatterAlt.parse(object.getString("sdate"));
                endDate = formatterAlt.parse(object.getString("edate"));
            } catch (ParseException e1) {
                endDate = null;
                e1.printStackTrace();
            }
        }

        boolean allDay;
        // Any positive allday counts as all-day, so 1 gives true and 0 gives false.
        allDay = object.getInt("allday") > 0;

        String calendar = object.getString("calendar");
        String description = object.getString("description");
        HTAlarmTime alarm = new HTAlarmTime(object.getString("alarmRemind"));
        String location = object.getString("location");
        HTRepeating repeating = HTRepeating.fromValue(object.getInt("repeating"));

        String repeatingDate = object.getString("repeatingDate");
        java.sql.Date repeatUntil = null;
        try {
            // The value 0000-00-00 leaves repeatUntil null, which mirrors what encodeEvent writes
            // for a non-repeating event. A malformed string makes valueOf throw
            // IllegalArgumentException, which is swallowed the same way.
            if (!repeatingDate.equals("0000-00-00")) {
                repeatUntil = java.sql.Date.valueOf(repeatingDate);
            }
        } catch (Exception e) {
            // Ignore malformed repeating dates
        }

        String repeatRule = object.getString("repeatingEvent");

        HTEvent event = new HTEvent(
                -1, id, title, startDate, endDate, allDay, calendar, description, alarm,
                location, repeating, repeatUntil, repeatRule);

        // Tags are added after construction; a missing tags array just leaves the event untagged.
        parseTags(object, event);

        return event;
    }

    /**
     * Each tag needs a description; an entry without one is skipped, but a non-object entry stops
     * the loop.
     */
    private static void parseTags(JSONObject object, HTEvent event) {
        try {
            JSONArray array = object.getJSONArray("tags");

            for (int i = 0; i < array.length(); i++) {
                JSONObject tagObject = array.getJSONObject(i);

                try {
                    HTTag tag = new HTTag(tagObject.getString("description"));
                    event.addTag(tag);
                } catch (JSONException e) {
                    // Skip tags that cannot be parsed
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    // Post api call

    public String createEventSync(HTEvent event, List<HTEvent> outReps) {
        // Blocks while POSTing the encoded event to the endpoint's base URL. The server id is
        // returned, and for a repeating event the generated occurrences are appended to outReps.
        HttpUrl url = getBaseUrl();
        String body = encodeEvent(event);
        RequestBody requestBody = RequestBody.create(FORM_MEDIA_TYPE, body);

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Call call = HTApi.getClient().newCall(request);

        Response response = null;
        try {
            response = call.execute();

            if (response.isSuccessful()) {
                JSONObject object = new JSONObject(response.body().string());

                if (isResponseOk(object)) {
                    String id = object.getJSONObject("_id").getString("$id");
                    // Occurrences are only read when the event repeats, so outReps is left
                    // untouched for HTRepeating.NEVER.
                    if (event.getRepeating() != HTRepeating.NEVER) {
                        outReps.addAll(parseSeries(object));
                    }

                    response.body().close();
                    return id;
                } else {
                    response.body().close();
                    // TODO: handle failure
                }
            } else {
                response.body().close();
                // TODO: handle failure
            }
        } catch (IOException e) {
            // TODO: handle failure
            e.printStackTrace();
        } catch (JSONException e) {
            // TODO: handle failure
            e.printStackTrace();
        }

        try {
            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every path that does not return an id ends here, including a non-success status,
        // isResponseOk false, a network error or bad JSON. The close above just logs if the body
        // is already closed or if response is null.
        throw new IllegalStateException("Something went wrong when posting synchronously");
    }

    /**
     * Inserting each entry at index 0 reverses the serie order. For example, entries A, B, C come
     * back as C, B, A. A missing serie key gives an empty list, and a bad entry keeps the ones
     * already added.
     */
    private List<HTEvent> parseSeries(JSONObject object) {
        List<HTEvent> events = new ArrayList<>();

        try {
            JSONArray array = object.getJSONArray("serie");

            for (int i = 0; i < array.length(); i++) {
                JSONObject reps = array.getJSONObject(i);
                events.add(0, parseEvent(reps));
            }

        } catch (JSONException e) {
            // No repetitions field, skip
        }

        return events;
    }

    /**
     * Builds the JSON body shared by create and update. A JSONException is only logged, so the
     * returned string holds whatever keys were put before it.
     */
    private static String encodeEvent(HTEvent event) {
        JSONObject object = new JSONObject();
        try {
            // An event whose identifier is a temp id is sent with no "_id" key.
            if (!TempIdMaker.isTempId(event.getIdentifier())) {
                object.put("_id", event.getIdentifier());
            }
            object.put("title", event.getTitle());
            object.put("allday", event.isAllDay() ? 1 : 0);
            // All-day events send date-only start and end values; timed events send date and time.
            if (event.isAllDay()) {
                object.put("sdate", EventContract.formatDate(event.getStartDate()));
                object.put("edate", EventContract.formatDate(event.getEndDate()));
            } else {
                object.put("sdate", EventContract.formatDateTime(event.getStartDate()));
                object.put("edate", EventContract.formatDateTime(event.getEndDate()));
            }
            object.put("alarmRemind", event.getAlarm().encode());
            object.put("description", event.getDescription());
            object.put("location", event.getLocation());
            object.put("calendar", event.getCalendarId());
            JSONArray array = new JSONArray();
            for (HTTag tag : event.getTags()) {
                JSONObject tagObj = new JSONObject();
                tagObj.put("description", tag.getName());
                array.put(tagObj);
            }
            object.put("tags", array);
            object.put("repeating", event.getRepeating().getValue());
            object.put("repeatingEvent", event.getRepeatRule());
            // A non-repeating event sends 0000-00-00, which parseEvent reads back as no end date.
            if (event.getRepeating() != HTRepeating.NEVER) {
                object.put("repeatingDate", TimeUtils.formatDate(event.getRepeatUntil()));
            } else {
                object.put("repeatingDate", "0000-00-00");
            }

            object.put("ends", 0);
            object.put("editable", 1);
            object.put("isPopup", 1);
            object.put("isEmail", 0);
            object.put("attendees", 0);
            object.put("times", 1);
            object.put("ondate", "");
            object.put("interval", 1);
            object.put("byday", new JSONArray());
            object.put("monthly", 0);
            object.put("isGoogleEvent", 0);
            object.put("advanced", 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }



    // Put api call

    public boolean updateEventSync(HTEvent event) {
        // Blocks. Returns false whenever isResponseOk gives false or an I/O or JSON error
        // occurs.
        HttpUrl url = getPathUrl(event.getIdentifier());
        String body = encodeEvent(event);
        RequestBody requestBody = RequestBody.create(FORM_MEDIA_TYPE, body);

        Request request = new Request.Builder()
                .url(url)
                .put(requestBody)
                .build();

        Call call = HTApi.getClient().newCall(request);

        try {
            Response response = call.execute();

            // The body is parsed before the HTTP status is checked. True needs both isResponseOk
            // and a success status, and a non-JSON error body returns false through the
            // JSONException branch.
            JSONObject jsonObject = new JSONObject(response.body().string());

            if (isResponseOk(jsonObject)) {
                boolean didUpdate = response.isSuccessful();

                response.body().close();

                return didUpdate;
            } else {
                // TODO: handle failure
                return false;
            }
        } catch (IOException e) {
            // TODO: calling handler
            return false;
        } catch (JSONException e) {
            // TODO: calling handler
            return false;
        }
    }



    // Delete api call

    public void deleteEventSync(HTEvent event) {
        // Blocks while sending DELETE to the event's path URL. A network error surfaces as
        // IllegalStateException, while a body that is not JSON is only logged and the method
        // returns normally.
        HttpUrl url = getPathUrl(event.getIdentifier());

        Request request = new Request.Builder()
                .url(url)
                .delete()
                .build();

        Call call = HTApi.getClient().newCall(request);

        try {
            Response response = call.execute();

            JSONObject jsonObject = new JSONObject(response.body().string());

            isResponseOk(jsonObject);

            response.body().close();
        } catch (IOException e) {
            throw new IllegalStateException("Something went wrong when deleting synchronously");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    // Since Sync api

    public void fetchEventsSince(long timestamp, ApiCallback.Event cb) {
        events = new ArrayList<HTEvent>();

        fetchPageSince(timestamp, 0, cb);
    }

    private void fetchPageSince(long timestamp, int page, ApiCallback.Event cb) {
        // The URL is the base path plus lastevents and the timestamp, with id, token and page as
        // queries. It runs blocking and passes sync and continueSync as true, so later pages come
        // back here.
        HttpUrl.Builder builder = newBaseUrlBuilder();
        HttpUrl url = builder
                .addPathSegment("lastevents")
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
            cb.onEventsLoaded(events);
        }
    }
}

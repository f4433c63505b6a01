/*
 * Loads the user's tracks page by page and turns each JSON track into an HTTrack. loadAll (async,
 * OkHttp enqueue) and loadAllBlocking (execute on the calling thread) both reset the shared tracks
 * list and start at page 0. handleResponse parses each page into that list and then fetches the
 * next page in the same mode. Once there are no more pages, or any request, read or parse fails,
 * the callback gets the list collected so far. Because the list lives on the singleton, starting a
 * second load while one is running replaces the list the first load is filling.
 */
package com.bratavo.me.api.track;

import com.bratavo.me.HTApplication;
import com.bratavo.me.api.ApiCall;
import com.bratavo.me.api.ApiCallback;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.api.PageInfo;
import com.bratavo.me.model.HTEnergy;
import com.bratavo.me.model.HTTime;
import com.bratavo.me.model.HTTrack;
import com.bratavo.me.model.HTTrack.Content;
import com.bratavo.me.model.HTTrack.DueDateValues;
import com.bratavo.me.model.HTTrack.Period;
import com.bratavo.me.model.HTTrack.TrackType;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Track extends ApiCall {

    public static Track getInstance() {
        return instance;
    }

    /**
     * A fresh list is needed on every load, because later pages append to whatever list the tracks
     * field holds.
     */
    public void loadAll(final ApiCallback.Track callback) {
        tracks = new ArrayList<>();
        loadPage(0, callback);
    }

    /**
     * getPageUrl from the base class builds the URL for page i, and the network call runs on
     * OkHttp's dispatcher. A transport failure delivers the partial result. For example, if pages
     * 0 and 1 succeed and page 2 fails, the callback gets the tracks from pages 0 and 1.
     */
    private void loadPage(int i, final ApiCallback.Track callback) {
        HttpUrl url = getPageUrl(i);

        Request req = new Request.Builder()
                .url(url)
                .build();

        HTApi.getClient().newCall(req).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onTracksLoaded(tracks);
            }

            @Override
            public void onResponse(Response response) {
                handleResponse(response, i, callback, false);
            }
        });
    }

    public void loadAllBlocking(final ApiCallback.Track callback) {
        tracks = new ArrayList<>();
        loadPageBlocking(0, callback);
    }

    /**
     * Same flow as loadPage, but each page is fetched synchronously, so recursion through
     * handleResponse runs on the calling thread until the last page.
     */
    private void loadPageBlocking(int i, final ApiCallback.Track callback) {
        HttpUrl url = getPageUrl(i);

        Request req = new Request.Builder()
                .url(url)
                .build();
        try {
            Response response = HTApi.getClient().newCall(req).execute();

            handleResponse(response, i, callback, true);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onTracksLoaded(tracks);
        }
    }

    /**
     * Shared by both load paths; the blocking flag only decides which loader fetches page i + 1.
     * The body is read once into a JSONObject before paging on. Non-2xx status, malformed JSON and
     * read errors all end the load with the tracks gathered so far.
     */
    final void handleResponse(Response response, int i, ApiCallback.Track callback, boolean blocking) {
        try {
            if (response.isSuccessful()) {
                JSONObject obj = new JSONObject(response.body().string());
                // Tracks are parsed and paging continues only when isResponseOk(obj) returns
                // true.
                if (isResponseOk(obj)) {
                    parseTracks(obj, tracks);
                    // hasMorePages is read from this page's JSON before the body is closed and the
                    // next request starts.
                    boolean morePages = hasMorePages(obj);
                    // A PageInfo.empty() event is posted on the application bus after every page
                    // that parses.
                    HTApplication.getBus().post(PageInfo.empty());
                    try {
                        response.body().close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // Each extra page adds one nested call frame, either in this thread (blocking)
                    // or inside the OkHttp callback.
                    if (morePages) {
                        if (blocking) {
                            loadPageBlocking(i + 1, callback);
                        } else {
                            loadPage(i + 1, callback);
                        }
                    } else {
                        callback.onTracksLoaded(tracks);
                    }
                }
            } else {
                try {
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onTracksLoaded(tracks);
            }
        } catch (JSONException e) {
            callback.onTracksLoaded(tracks);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onTracksLoaded(tracks);
        }
    }

    /**
     * A track whose fields fail to parse is logged and skipped, so one bad entry does not drop the
     * rest. If "data" is missing or not an array, nothing is added. A null from parseTrack (a
     * fixed track) is also left out.
     */
    private static void parseTracks(JSONObject obj, ArrayList<HTTrack> tracks) {
        try {
            JSONArray data = obj.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject trackObj = data.getJSONObject(i);
                try {
                    HTTrack t = parseTrack(trackObj);
                    if (t != null) {
                        tracks.add(t);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for tracks whose "fixed" value is above zero, so callers must handle null.
     * Every other track needs _id.$id, description, position, isStack, isOpen and stack, or a
     * JSONException is thrown. Integer flags count as true when above zero; for example isOpen 2
     * gives true and 0 gives false.
     */
    public static HTTrack parseTrack(JSONObject trackObj) throws JSONException {
        HTTrack track = null;
        boolean fixed = trackObj.getInt("fixed") > 0;
        if (!fixed) {
            String id = trackObj.getJSONObject("_id").getString("$id");
            String title = trackObj.getString("description");
            int position = trackObj.getInt("position");
            boolean isStack = trackObj.getInt("isStack") > 0;
            boolean isOpen = trackObj.getInt("isOpen") > 0;
            String stack = trackObj.getString("stack");
            HTTrack.Builder builder = HTTrack.newBuilder();
            builder.setId(id)
                    .setName(title)
                    .setPosition(position)
                    .setFixed(fixed)
                    .setIsStack(isStack)
                    .setIsOpen(isOpen)
                    .setStack(stack);

            // Stack entries stop here with only the common fields. Other tracks must also carry a
            // "custom" object with type, descriptionop and an "elements" object holding all seven
            // arrays below.
            if (!isStack) {
                JSONObject customObj = trackObj.getJSONObject("custom");
                String subtitle = customObj.getString("descriptionop");
                TrackType type = TrackType.fromCode(customObj.getInt("type"));
                // Only OVERVIEW reads both period and content, and REVIEW reads only period. Other
                // types set neither, so those keys may be absent for them.
                switch (type) {
                    case OVERVIEW:
                        Period overviewPeriod = Period.fromCode(customObj.getInt("period"));
                        Content content = Content.fromCode(customObj.getInt("content"));
                        builder.setPeriod(overviewPeriod).setContent(content);
                        break;
                    case REVIEW:
                        Period reviewPeriod = Period.fromCode(customObj.getInt("period"));
                        builder.setPeriod(reviewPeriod);
                        break;
                    default:

                        break;
                }
                builder.setDescription(subtitle).setType(type);

                JSONObject elements = customObj.getJSONObject("elements");
                parseLists(elements, builder);
                parseTags(elements, builder);
                parseCalendars(elements, builder);
                parseDue(elements, builder);
                parseStarred(elements, builder);
                parseEnergy(elements, builder);
                parseTimes(elements, builder);
            }
            track = builder.build();
        }
        return track;
    }

    /**
     * The value "all" sets the all-calendars flag instead of being added as a calendar.
     */
    private static void parseCalendars(JSONObject elements, HTTrack.Builder builder) throws JSONException {
        JSONArray calendars = elements.getJSONArray("calendars");
        for (int i = 0; i < calendars.length(); i++) {
            String calendar = calendars.getString(i);
            if (calendar.equals("all")) {
                builder.setAllCalendars(true);
            } else {
                builder.addCalendar(calendar);
            }
        }
    }

    /**
     * Each entry is a minute count turned into an HTTime; a missing "time" array aborts the whole
     * track.
     */
    private static void parseTimes(JSONObject elements, HTTrack.Builder builder) throws JSONException {
        JSONArray times = elements.getJSONArray("time");
        for (int i = 0; i < times.length(); i++) {
            builder.addTime(HTTime.fromMinutes(times.getInt(i)));
        }
    }

    private static void parseEnergy(JSONObject elements, HTTrack.Builder builder) throws JSONException {
        JSONArray energy = elements.getJSONArray("energy");
        for (int i = 0; i < energy.length(); i++) {
            builder.addEnergy(HTEnergy.fromValue(energy.getInt(i)));
        }
    }

    /**
     * Only the first element counts, and it means starred when above zero. An empty array leaves
     * the builder's default.
     */
    private static void parseStarred(JSONObject elements, HTTrack.Builder builder) throws JSONException {
        JSONArray starred = elements.getJSONArray("starred");
        if (starred.length() > 0) {
            builder.setStarred(starred.getInt(0) > 0);
        }
    }

    /**
     * Only the first code is used, mapped via DueDateValues.fromCode. An empty array sets no due
     * date.
     */
    private static void parseDue(JSONObject elements, HTTrack.Builder builder) throws JSONException {
        JSONArray due = elements.getJSONArray("due");
        if (due.length() > 0) {
            builder.setDueDate(DueDateValues.fromCode(due.getInt(0)));
        }
    }

    private static void parseTags(JSONObject elements, HTTrack.Builder builder) throws JSONException {
        JSONArray tags = elements.getJSONArray("tags");
        for (int i = 0; i < tags.length(); i++) {
            builder.addTag(tags.getString(i));
        }
    }

    private static void parseLists(JSONObject elements, HTTrack.Builder builder) throws JSONException {
        JSONArray lists = elements.getJSONArray("lists");
        for (int l = 0; l < lists.length(); l++) {
            String listId = lists.getString(l);
            // "all" sets the all-lists flag instead of adding a list id.
            if (listId.equals("all")) {
                builder.setAllLists(true);
            } else {
                builder.addList(listId);
            }
        }
    }

    @Override
    protected String getEndpointPath() {
        return "track";
    }

    private static final Track instance = new Track();
    /**
     * Shared accumulator for the load in progress, replaced by loadAll and loadAllBlocking and
     * passed to the callback at the end.
     */
    ArrayList<HTTrack> tracks;
}

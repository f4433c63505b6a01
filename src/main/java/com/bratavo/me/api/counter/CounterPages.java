/*
 * Asks the server, with one blocking request, how many pages each kind of list has and keeps the
 * six counts on a singleton. fetchPages must run before the counts mean anything: it first resets
 * every count to -1, and only a successful, fully parsed response replaces them. getTotalPages
 * adds the six counts.
 */
package com.bratavo.me.api.counter;

import com.bratavo.me.api.HTApi;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CounterPages extends CounterApiCall {
    private static final CounterPages INSTANCE = new CounterPages();

    /**
     * Each count stays -1 until parsePages sets it, and fetchPages puts it back to -1 at the start
     * of every call.
     */
    private int eventPages = -1;
    private int alltaskPages = -1;
    private int calendarPages = -1;
    private int trackPages = -1;
    private int listPages = -1;
    private int trackAltPages = -1;

    @Override
    protected String getEndpointPath() {
        return "pages";
    }

    public static CounterPages getInstance() {
        return INSTANCE;
    }

    public int getTotalPages() {
        // Before any successful fetch this gives -6. After a response where every count is 0, it
        // gives 6, because each parsed count is floored at 1.
        return eventPages + trackPages + calendarPages + alltaskPages + listPages + trackAltPages;
    }

    public void fetchPages() {
        resetPages();

        // The path ends in counter/pages, because the override below adds pages after the counter
        // segment from CounterApiCall.
        HttpUrl url = authorizedUrlBuilder().build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = HTApi.getClient().newCall(request);

        try {
            // A non-success status or bad JSON leaves some or all counts at -1. Counts are
            // assigned one by one, so a missing key partway through keeps the earlier values.
            Response response = call.execute();

            if (response.isSuccessful()) {
                try {
                    parsePages(response);
                } catch (JSONException e) {
                    // TODO: is this user facing and need handling?
                    e.printStackTrace();
                }
            }

            try {
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            // TODO: is this user facing and need handling?
            e.printStackTrace();
        }
    }

    @Override
    public HttpUrl.Builder authorizedUrlBuilder() {
        HttpUrl.Builder builder = super.authorizedUrlBuilder();
        builder.addPathSegment("pages");
        return builder;
    }

    private void parsePages(Response response) throws IOException, JSONException {
        JSONObject jsonObject = new JSONObject(response.body().string());

        // Math.max floors each count at 1, so a reported 0 or a negative value becomes 1.
        eventPages = Math.max(1, jsonObject.getInt("event"));
        alltaskPages = Math.max(1, jsonObject.getInt("alltask"));
        calendarPages = Math.max(1, jsonObject.getInt("calendar"));
        trackPages = Math.max(1, jsonObject.getInt("track"));
        listPages = Math.max(1, jsonObject.getInt("list"));
        trackAltPages = Math.max(1, jsonObject.getInt("track"));
    }

    private void resetPages() {
        eventPages = -1;
        alltaskPages = -1;
        calendarPages = -1;
        trackPages = -1;
        listPages = -1;
        trackAltPages = -1;
    }
}

/*
 * Fetches, with one blocking request, the occurrences the server has generated for an event's
 * identifier, and returns them as HTEvent objects parsed by Event.parseEvent. Only page 0 is
 * requested. Network, status and parse failures are logged or ignored, so the caller gets an empty
 * or partial list rather than an exception.
 */
package com.bratavo.me.api.event;

import com.bratavo.me.api.ApiCall;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.model.HTEvent;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepetitiveEvent extends ApiCall {
    private static final RepetitiveEvent INSTANCE = new RepetitiveEvent();

    public static RepetitiveEvent getInstance() {
        return INSTANCE;
    }

    /**
     * Blocks on the calling thread and always returns a list, which is empty when the request or
     * parsing fails.
     */
    public List<HTEvent> getRepetitions(HTEvent event) {
        List<HTEvent> reps = new ArrayList<>();
        fetchRepetitions(reps, event, 0);
        return reps;
    }

    private void fetchRepetitions(List<HTEvent> reps, HTEvent event, int page) {
        // Builds a URL from the repetitiveevents endpoint, the event identifier and the page
        // number.
        HttpUrl url = getPagedPathUrl(event.getIdentifier(), page);

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = HTApi.getClient().newCall(request);

        Response response = null;
        try {
            response = call.execute();

            // The body can only be consumed once
            String body = response.body().string();
            // The server answers a top-level array, as for a task's repetitions.
            if (response.isSuccessful()) {
                parseRepetitions(reps, body);
            }
        } catch (IOException e) {
            // TODO: is this user facing and need handling?
            e.printStackTrace();
        }

        try {
            // When execute threw, response is null, and the resulting exception here is swallowed
            // by the empty catch.
            response.body().close();
        } catch (Exception e) {}
    }

    /**
     * Each occurrence is inserted at index 0, so the server order is reversed. A parse error
     * partway through keeps the occurrences already added.
     */
    private void parseRepetitions(List<HTEvent> repetitions, String data) {
        JSONArray array = null;
        try {
            array = new JSONArray(data);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HTEvent event = Event.parseEvent(object);
                repetitions.add(0, event);
            }
        } catch (JSONException e1) {
            // Unparseable repetitions are ignored
        }
    }

    @Override
    protected String getEndpointPath() {
        return "repetitiveevents";
    }
}

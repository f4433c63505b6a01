/*
 * Loads, creates, updates and deletes task lists against the "list" endpoint over OkHttp. The
 * three fetch entry points reset the shared results field and request page 0. handlePageResponse
 * parses each page into results and reports ids from a "deleted" array through onListError. It
 * then either requests page i + 1 in the same mode or hands results to onListsLoaded. Because
 * results lives on the singleton, a fetch started while another is still paging reassigns it, and
 * both then add to and deliver the same new list. create, updateSync and delete block on the call
 * and serialise lists with toJson, which writes the keys parseList reads.
 */
package com.bratavo.me.api.list;

import com.bratavo.me.HTApplication;
import com.bratavo.me.api.ApiCall;
import com.bratavo.me.api.ApiCallback;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.api.PageInfo;
import com.bratavo.me.model.HTList;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List extends ApiCall {

    /**
     * Single shared instance returned by getInstance, so its results field is shared by every
     * fetch made through it.
     */
    private static final List instance = new List();
    /**
     * Accumulates parsed lists across the pages of the current fetch. It is reassigned at the
     * start of fetchAll, fetchAllSync and fetchSince, and the ending paths of a fetch pass it to
     * onListsLoaded.
     */
    ArrayList<HTList> results;

    public static List getInstance() {
        return instance;
    }

    /**
     * Asynchronous paged fetch starting at page 0. The callback gets every non-deleted list
     * gathered across all pages.
     */
    public void fetchAll(final ApiCallback.List listCallback) {
        // The fresh list keeps lists from an earlier fetch out of this one's result.
        results = new ArrayList<HTList>();
        fetchPage(0, listCallback);
    }

    /**
     * Builds the URL for page i with getPageUrl and enqueues it, so the OkHttp callbacks, and
     * through them onListsLoaded and onListError, run on an OkHttp worker thread rather than the
     * caller's.
     */
    private void fetchPage(final int i, final ApiCallback.List listCallback) {
        HttpUrl url = getPageUrl(i);
        Request request = new Request.Builder().url(url).build();

        HTApi.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A transport failure ends paging and delivers what earlier pages added, which is
                // an empty list when page 0 fails.
                listCallback.onListsLoaded(results);
            }

            @Override
            public void onResponse(Response response) {
                // sync=false keeps every later page on this asynchronous path.
                onPageResponse(response, i, listCallback, false);
            }
        });
    }

    /**
     * Entry point for the ordinary paging modes; it passes fetchSince=false, so the timestamp
     * argument 0 is never used.
     */
    final void onPageResponse(Response response, int i, ApiCallback.List listCallback, boolean sync) {
        handlePageResponse(response, i, listCallback, sync, false, 0);
    }

    /**
     * Shared page handler for all three fetch modes. The flags pick how the next page is
     * requested, with fetchSince checked before sync, so each mode continues with its own URL. In
     * the blocking modes the next page is requested from inside this call, so a fetch of n pages
     * nests n calls deep on one thread.
     */
    private void handlePageResponse(Response response, int i, ApiCallback.List listCallback, boolean sync, boolean fetchSince, long timestamp) {
        try {
            // When isResponseOk returns false, no callback fires for this page and paging
            // stops. If the body fails to read or parse, the lists gathered so far are delivered.
            if (response.isSuccessful()) {
                JSONObject resp = new JSONObject(response.body().string());
                if (isResponseOk(resp)) {
                    // Every page adds to the same list, so page 1's lists follow page 0's in the
                    // order the server sent them.
                    parseLists(resp, results);

                    // Ids in "deleted" are reported one at a time through onListError before the
                    // next page is requested or onListsLoaded fires.
                    if (resp.has("deleted")) {
                        JSONArray deleted = resp.getJSONArray("deleted");
                        reportDeleted(listCallback, deleted);
                    }

                    // Decided from the parsed JSON, so it stays usable after the body is closed
                    // below.
                    boolean hasMore = hasMorePages(resp);

                    // Posts one empty PageInfo on the application bus for each page that parsed
                    // and passed isResponseOk.
                    HTApplication.getBus().post(PageInfo.empty());

                    try {
                        // The body is closed before the next page is requested, so this response
                        // is released before the nested call; a close failure is only logged.
                        response.body().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (hasMore) {
                        if (fetchSince) {
                            fetchSincePage(timestamp, i + 1, listCallback);
                        } else if (sync) {
                            fetchPageSync(i + 1, listCallback);
                        } else {
                            fetchPage(i + 1, listCallback);
                        }
                    } else {
                        // Last page reached, so the collected results are delivered.
                        listCallback.onListsLoaded(results);
                    }
                }

            } else {
                try {
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A non-2xx status ends paging with the lists gathered so far.
                listCallback.onListsLoaded(results);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listCallback.onListsLoaded(results);
        } catch (IOException e) {
            e.printStackTrace();
            listCallback.onListsLoaded(results);
        }
    }

    /**
     * Each entry is read with optString, which returns a string rather than throwing for an entry
     * of another type.
     */
    private void reportDeleted(ApiCallback.List listCallback, JSONArray deleted) {
        for (int i = 0; i < deleted.length(); i++) {
            listCallback.onListError(deleted.optString(i));
        }
    }

    public void fetchAllSync(final ApiCallback.List listCallback) {
        results = new ArrayList<HTList>();
        fetchPageSync(0, listCallback);
    }

    /**
     * Blocking counterpart of fetchPage. It runs on the calling thread, which Android does not
     * permit to be the main thread for network I/O, and it passes sync=true so later pages also
     * block.
     */
    private void fetchPageSync(final int i, final ApiCallback.List listCallback) {
        HttpUrl url = getPageUrl(i);
        Request request = new Request.Builder().url(url).build();

        try {
            Response response = HTApi.getClient().newCall(request).execute();
            onPageResponse(response, i, listCallback, true);
        } catch (IOException e) {
            // A transport failure here ends paging and delivers the lists gathered so far.
            e.printStackTrace();
            listCallback.onListsLoaded(results);
        }
    }

    /**
     * Deleted lists are skipped. A malformed entry is skipped alone, and a missing "data" array
     * leaves target unchanged.
     */
    private static void parseLists(JSONObject response, ArrayList<HTList> target) {
        try {
            JSONArray lists = response.getJSONArray("data");
            for (int i = 0; i < lists.length(); i++) {
                JSONObject list = lists.getJSONObject(i);
                try {
                    HTList htList = parseList(list);
                    if (!htList.isDeleted()) {
                        target.add(htList);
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
     * Builds an HTList from one server object. Only "_id.$id" and "description" are required, and
     * either one missing throws JSONException to the caller. Every other field falls back to
     * false, 0, "" or, for isOpen, true when it is absent or cannot be read as the requested type.
     */
    public static HTList parseList(JSONObject list) throws JSONException {

        String identifier = list.getJSONObject("_id").getString("$id");
        String title = list.getString("description");

        boolean stack = false;
        try {
            // Any positive value counts as true, so both 1 and 2 mark a stack.
            stack = list.getInt("isStack") > 0;
        } catch (JSONException e) {
        }
        boolean deleted = false;
        try {
            deleted = list.getInt("deleted") > 0;
        } catch (JSONException e) {
        }

        int index = 0;
        try {
            // The server position is shifted up by 2 to give the local order, e.g. position 0
            // becomes index 2. A missing position leaves index at 0, not 2.
            index = list.getInt("position") + 2;
        } catch (JSONException e) {
        }

        String stackId = "";
        try {
            stackId = list.getString("stack");
        } catch (JSONException e) {
        }

        boolean fixed = false;
        try {
            fixed = list.getInt("fixed") > 0;
        } catch (JSONException e) {
        }

        String icon = "";
        try {
            icon = list.getString("icon");
        } catch (JSONException e) {
        }

        // A list counts as open unless the server says otherwise
        boolean isOpen = true;
        try {
            isOpen = list.getInt("isOpen") > 0;
        } catch (Exception e) {
        }

        return new HTList(identifier, title, index, deleted, stack, stackId, fixed, icon, isOpen);
    }

    /**
     * Returns the new id on success, "auth_fail" when isResponseOk is false, and
     * "server_fail" when the HTTP call is unsuccessful or an exception occurs.
     */
    public String create(HTList source) {
        HttpUrl url = getBaseUrl();
        String json = toJson(source);

        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(FORM_MEDIA_TYPE, json))
                .build();

        // Starting at "server_fail" means an IOException or JSONException, including a success
        // body that lacks "_id", returns that value.
        String result = "server_fail";
        try {
            Response response = HTApi.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                JSONObject resp = new JSONObject(response.body().string());
                if (isResponseOk(resp)) {
                    result = resp.getJSONObject("_id").getString("$id");
                } else {
                    result = "auth_fail";
                }
            } else {
                result = "server_fail";
            }

            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Serialises a list for create and updateSync. Booleans are sent as 1 or 0, and the owner id
     * is added under "user".
     */
    private static String toJson(HTList source) {
        JSONObject output = new JSONObject();
        try {
            output.put("description", source.getTitle());
            // Reverses the +2 applied in parseList, e.g. order 5 is sent as position 3, so a
            // parse-then-serialise round trip keeps the server's value.
            output.put("position", source.getOrder() - 2);
            output.put("isStack", source.isStack() ? 1 : 0);
            output.put("fixed", source.isFixed() ? 1 : 0);
            output.put("isOpen", source.isOpen() ? 1 : 0);
            output.put("icon", source.getIcon());
            // "deleted" is always sent as 0, whatever the list's deleted state.
            output.put("deleted", 0);
            output.put("stack", source.getStackId());

            output.put("user", getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output.toString();
    }

    /**
     * Blocks on network I/O. The result of isResponseOk is ignored here.
     */
    public void updateSync(HTList list) {

        // Targets the list's own path, as built by getPathUrl below.
        HttpUrl url = getPathUrl(list.getIdentifier());
        String json = List.toJson(list);

        Request request = new Request.Builder()
                .url(url)
                .put(RequestBody.create(FORM_MEDIA_TYPE, json))
                .build();

        try {
            Response response = HTApi.getClient().newCall(request).execute();
            isResponseOk(new JSONObject(response.body().string()));
            response.body().close();
        } catch (IOException e) {
            // A transport failure reaches the caller as an unchecked IllegalStateException that
            // does not carry the IOException; a JSON failure is only logged.
            throw new IllegalStateException("Something went wrong when updating synchronously");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the list id as a path segment to authorizedUrlBuilder's URL, then adds the user id
     * and auth token as query parameters.
     */
    @Override
    public HttpUrl getPathUrl(String listId) {
        return authorizedUrlBuilder()
                .addPathSegment(listId)
                .addQueryParameter("id", getUserId())
                .addQueryParameter("token", getAuthToken())
                .build();
    }

    /**
     * Sends a blocking DELETE for the list's path. The caller gets no outcome: isResponseOk's
     * result is ignored, and network and parse errors are not passed on.
     */
    public void delete(HTList list) {

        HttpUrl url = getPathUrl(list.getIdentifier());
        Request request = new Request.Builder()
                .url(url)
                .delete()
                .build();

        Response response = null;
        try {
            response = HTApi.getClient().newCall(request).execute();
            isResponseOk(new JSONObject(response.body().string()));
        } catch (IOException e) {

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Closing sits in finally so it also runs after a JSON failure. If execute threw,
            // response is still null, and the failed close is caught and logged here.
            try {
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getEndpointPath() {
        // Endpoint path segment this call reports to ApiCall.
        return "list";
    }

    /**
     * Fetches the lists that changed after timestamp. Every page blocks on the calling thread,
     * although the name lacks "Sync".
     */
    public void fetchSince(final long timestamp, final ApiCallback.List listCallback) {
        results = new ArrayList<HTList>();
        fetchSincePage(timestamp, 0, listCallback);
    }

    private void fetchSincePage(final long timestamp, final int i, final ApiCallback.List listCallback) {
        // Appends "lastlists" and the timestamp as path segments to newBaseUrlBuilder's URL, then
        // id, token and page number i as query parameters.
        HttpUrl.Builder builder = ApiCall.newBaseUrlBuilder();
        builder.addPathSegment("lastlists")
                .addPathSegment(String.valueOf(timestamp))
                .addQueryParameter("id", getUserId())
                .addQueryParameter("token", getAuthToken())
                .addQueryParameter("page", String.valueOf(i));
        HttpUrl url = builder.build();
        Request request = new Request.Builder().url(url).build();

        try {
            Response response = HTApi.getClient().newCall(request).execute();
            // Passing fetchSince=true with the same timestamp makes the handler continue with
            // fetchSincePage for page i + 1.
            handlePageResponse(response, i, listCallback, true, true, timestamp);
        } catch (IOException e) {
            e.printStackTrace();
            listCallback.onListsLoaded(results);
        }
    }

}

/*
 * Talks to the tag endpoint of the server API over OkHttp. It reads every tag page by page; it
 * creates, updates and deletes single tags; and it converts between JSON and HTTag. fetchAll and
 * fetchAllSync both start at page 0 and share handleResponse. handleResponse parses a page into
 * the tagList field and posts PageInfo.empty() on the application bus. It then either requests the
 * next page in the same mode or hands the gathered list to the callback. Each fetch call replaces
 * the tagList field, and every page handled afterwards adds to whatever list the field holds at
 * that moment. postSync, updateSync and deleteSync block the calling thread.
 */
package com.bratavo.me.api.tag;

import com.bratavo.me.HTApplication;
import com.bratavo.me.api.ApiCall;
import com.bratavo.me.api.ApiCallback;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.api.PageInfo;
import com.bratavo.me.model.HTTag;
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

public class Tag extends ApiCall {
    /**
     * Single shared instance, so every caller of getInstance shares the one tagList field below.
     */
    private static final Tag instance = new Tag();

    public static Tag getInstance() {
        return instance;
    }


    /**
     * Gathers tags across the pages of one fetch chain; the field itself is what the callback
     * receives.
     */
    ArrayList<HTTag> tagList;
    /**
     * Returns at once and starts an asynchronous chain at page 0. The callback receives the list
     * once, after the last page or the first failure. For example, with three pages where page 1
     * cannot connect, the callback gets only page 0's tags.
     */
    public void fetchAll(final ApiCallback.Tag callback) {
        tagList = new ArrayList<>();
        fetchPage(0, callback);
    }

    private void fetchPage(final int page, final ApiCallback.Tag callback) {
        HttpUrl url = getPageUrl(page);

        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue runs the request on OkHttp's worker threads, so both overrides, and the callback
        // passed in, run off the calling thread.
        HTApi.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A connection failure on any page ends the chain and delivers whatever earlier
                // pages added.
                callback.onTagsLoaded(tagList);
            }

            @Override
            public void onResponse(Response response) {
                // false keeps each following page asynchronous as well.
                handleResponse(response, page, callback, false);
            }

        });
    }

    /**
     * Same chain as fetchAll, but each page runs on the calling thread, so the callback has
     * already run when this returns.
     */
    public void fetchAllSync(final ApiCallback.Tag callback) {
        tagList = new ArrayList<>();
        fetchPageSync(0, callback);
    }

    private void fetchPageSync(final int page, final ApiCallback.Tag callback) {
        HttpUrl url = getPageUrl(page);

        Request request = new Request.Builder()
                .url(url)
                .build();

        try {
            Response response = HTApi.getClient().newCall(request).execute();
            // true makes handleResponse call fetchPageSync for the next page, so each further page
            // adds nested calls to this thread's stack.
            handleResponse(response, page, callback, true);
        } catch (IOException e) {
            // An IOException here ends the chain and delivers the tags gathered so far.
            e.printStackTrace();
            callback.onTagsLoaded(tagList);
        }

    }

   /**
    * Shared by both variants; sync only decides how the next page is requested. If
    * isResponseOk returns false, the callback is not called. If the body is not valid JSON,
    * the tags gathered so far are delivered.
    */
   final void handleResponse(Response response, int page, final ApiCallback.Tag callback, boolean sync) {
        try {
            // A non-2xx status skips parsing; the else branch closes the body and delivers the
            // list as it stands.
            if (response.isSuccessful()) {
                JSONObject jsonObject = new JSONObject(response.body().string());
                if (isResponseOk(jsonObject)) {
                    parseTagList(jsonObject, tagList);
                    // hasMorePages is read before the body is closed and before the next page is
                    // requested, because that decision rests only on this page's JSON.
                    boolean hasMore = hasMorePages(jsonObject);
                    // Posted once per successfully parsed page, before the next page is requested.
                    HTApplication.getBus().post(PageInfo.empty());
                    try {
                        response.body().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every page except the last requests its successor in the same mode. Only the
                    // page whose JSON reports no more pages calls the callback.
                    if (hasMore) {
                        if (sync) fetchPageSync(page + 1, callback);
                        else fetchPage(page + 1, callback);
                    } else {
                        callback.onTagsLoaded(tagList);
                    }
                }
            }
            else {
                try {
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onTagsLoaded(tagList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onTagsLoaded(tagList);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onTagsLoaded(tagList);
        }
    }

    /**
     * Appends into the given list. A missing data array adds nothing, and an entry that fails
     * parseTag is logged and skipped while the rest are kept.
     */
    private static void parseTagList(JSONObject jsonObject, ArrayList<HTTag> tagList) {
        JSONArray jsonArray;
        try {
            jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tagJsonObject = jsonArray.getJSONObject(i);
                try {
                    HTTag tag = parseTag(tagJsonObject);
                    tagList.add(tag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a tag from the nested _id object and the description field. For
     * {"_id":{"$id":"a1"},"description":"home"} it returns an HTTag with id a1 and name home. It
     * throws JSONException when either key is missing.
     */
    public static HTTag parseTag(JSONObject tagJsonObject) throws JSONException {
        String id = tagJsonObject.getJSONObject("_id").getString("$id");
        String name = tagJsonObject.getString("description");
        return new com.bratavo.me.model.HTTag(id, name);
    }

    /**
     * Endpoint name this subclass supplies to ApiCall.
     */
    @Override
    protected String getEndpointPath() {
        return "tag";
    }

    /**
     * Creates a tag and returns the id from the response's _id.$id. A non-2xx status, a rejected
     * response, or an I/O or JSON error all end in IllegalStateException, so callers handle that
     * rather than a null return.
     */
    public String postSync(HTTag tag) {
        HttpUrl url = getBaseUrl();

        String json = toJson(tag);

        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(FORM_MEDIA_TYPE, json))
                .build();

        Response response = null;
        try {
            response = HTApi.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                JSONObject jsonObject = new JSONObject(response.body().string());
                if (isResponseOk(jsonObject)) {
                    String tagId = jsonObject.getJSONObject("_id").getString("$id");
                    response.body().close();
                    return tagId;
                }
            }
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Catch-all close: when execute threw, response is still null, and the
        // NullPointerException raised here is swallowed so the caller sees the
        // IllegalStateException below.
        try {
            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new IllegalStateException("Something went wrong when posting synchronously");
    }

    /**
     * Only the name is sent, under description; updates and deletes carry the identifier in the
     * URL instead. If put fails, the object is returned as text without that key.
     */
    private static String toJson(HTTag tag) {
        JSONObject tagJsonObject = new JSONObject();
        try {
            tagJsonObject.put("description", tag.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tagJsonObject.toString();
    }

    /**
     * Updates the tag at the path built from its identifier. An I/O error becomes
     * IllegalStateException, while a body that is not JSON is only logged and the method returns
     * normally.
     */
    public void updateSync(HTTag tag) {
        HttpUrl url = getPathUrl(tag.getIdentifier());

        String json = toJson(tag);

        Request request = new Request.Builder()
                .url(url)
                .put(RequestBody.create(FORM_MEDIA_TYPE, json))
                .build();

        try {
            Response response = HTApi.getClient().newCall(request).execute();

            JSONObject jsonObject = new JSONObject(response.body().string());

            isResponseOk(jsonObject);

            response.body().close();

        } catch (IOException e) {
            throw new IllegalStateException("Something went wrong when updating synchronously");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the tag at its identifier path, with the same error handling as updateSync.
     */
    public void deleteSync(HTTag tag) {
        HttpUrl url = getPathUrl(tag.getIdentifier());

        Request request = new Request.Builder()
                .url(url)
                .delete()
                .build();

        try {
            Response response = HTApi.getClient().newCall(request).execute();

            JSONObject jsonObject = new JSONObject(response.body().string());

            isResponseOk(jsonObject);

            response.body().close();

        } catch (IOException e) {
            throw new IllegalStateException("Something went wrong when deleting synchronously");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

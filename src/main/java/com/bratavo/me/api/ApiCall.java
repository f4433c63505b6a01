/*
 * Builds the authorized URLs every server call uses and reads the common response fields. Each
 * subclass supplies one endpoint path; the URL helpers all start from authorizedUrlBuilder, which
 * appends that path plus the id and token held in HTApi, so HTApi.setCredentials must have run
 * first.
 */
package com.bratavo.me.api;

import com.bratavo.me.HTApplication;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;

import org.json.JSONObject;

/**
 * Base of the server calls: each names its endpoint, and the URLs carry the user's id and token.
 */
public abstract class ApiCall {

    protected static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");

    protected abstract String getEndpointPath();

    public static HttpUrl.Builder newBaseUrlBuilder() {
        return HttpUrl.parse(HTApi.getBaseUrl()).newBuilder();
    }

    /**
     * With endpoint "task", getPagedPathUrl("42", 2) gives base/task/42?id=…&token=…&page=2;
     * HttpUrl keeps path segments ahead of the query and percent-encodes each value.
     */
    protected HttpUrl.Builder authorizedUrlBuilder() {
        return newBaseUrlBuilder()
                .addPathSegment(getEndpointPath())
                .addQueryParameter("id", getUserId())
                .addQueryParameter("token", getAuthToken());
    }

    protected HttpUrl getBaseUrl() {
        return authorizedUrlBuilder().build();
    }

    protected HttpUrl.Builder pageUrlBuilder(int page) {
        return authorizedUrlBuilder().addQueryParameter("page", String.valueOf(page));
    }

    protected HttpUrl getPageUrl(int page) {
        return pageUrlBuilder(page).build();
    }

    protected HttpUrl getPathUrl(String id) {
        return authorizedUrlBuilder().addPathSegment(id).build();
    }

    protected HttpUrl getPagedPathUrl(String id, int page) {
        return authorizedUrlBuilder().addPathSegment(id).addQueryParameter("page", String.valueOf(page)).build();
    }

    protected static String getUserId() {
        return HTApi.userId;
    }

    protected static String getAuthToken() {
        return HTApi.token;
    }

    /**
     * True when the response can be used. A token the server no longer accepts posts
     * TokenExpired and gives false.
     */
    protected boolean isResponseOk(JSONObject obj) {
        // optString never returns null, so a missing status is simply neither "expired" nor "OK"
        // and gives false without posting.
        String status = obj.optString("status");
        if (status.equals("expired")) {
            HTApplication.getBus().post(new HTApplication.TokenExpired());
            return false;
        }
        return status.equals("OK");
    }

    protected boolean hasMorePages(JSONObject obj) {
        // A missing or non-numeric more field reads as 0, which ends paging.
        return obj.optInt("more") == 1;
    }
}

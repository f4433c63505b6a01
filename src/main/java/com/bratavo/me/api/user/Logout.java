/*
 * Logs the current user out by POSTing the push token to user/logout, with the user id and auth
 * token from the base class as query parameters. The request is sent with enqueue and ignored
 * afterwards: failures and exceptions while building the request are swallowed, and a response is
 * only closed.
 */
package com.bratavo.me.api.user;

import com.bratavo.me.api.HTApi;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class Logout extends UserApiCall {
    public static Logout getInstance() {
        return instance;
    }

    /**
     * Returns at once; the caller gets no result or error.
     */
    public void logout(String pushToken) {
        try {
            Request request = buildRequest(authorizedUrlBuilder().build(), buildFormBody(pushToken));

            HTApi.getClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    response.body().close();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public HttpUrl.Builder authorizedUrlBuilder() {
        // Extends the base class's authorized builder rather than a bare base URL, so the logout
        // path and credentials follow whatever that builder already holds.
        HttpUrl.Builder urlBuilder = super.authorizedUrlBuilder();
        urlBuilder.addPathSegment("logout")
                .addQueryParameter("user_id", getUserId())
                .addQueryParameter("user_token", getAuthToken());

        return urlBuilder;
    }

    private static RequestBody buildFormBody(String pushToken) {
        return new FormEncodingBuilder()
                .add("push_device_token", pushToken)
                .add("push_device_type", "android")
                .build();
    }

    private static Request buildRequest(HttpUrl url, RequestBody body) {
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }

    private final static Logout instance = new Logout();
}

/*
 * Creates an account by POSTing mail, password and language as a form to user/register, then
 * reports a RegisterResult and, on success, an HTUser through the callback. parseResult maps the
 * JSON status string to a result. parseUser builds the user only for OK, and the entered email and
 * password are copied onto it. The response body is always closed afterwards.
 */
package com.bratavo.me.api.user;

import com.bratavo.me.api.ApiCallback;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.model.HTUser;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends UserApiCall {
    public static Register getInstance() {
        return instance;
    }

    public void registerAsync(final String email, final String password, final String lang, final ApiCallback.Register callback) {
        Request request = buildRequest(authorizedUrlBuilder().build(), buildFormBody(email, password, lang));

        HTApi.getClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onRegisterResult(ApiCallback.Register.RegisterResult.FAILURE, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The status code is not checked; a non-2xx reply with a JSON body is still mapped
                // through parseResult.
                try {
                    HTUser user = null;
                    try {
                        JSONObject obj = new JSONObject(response.body().string());

                        ApiCallback.Register.RegisterResult result = parseResult(obj);
                        if (result == ApiCallback.Register.RegisterResult.OK) {
                            user = parseUser(obj);
                            user.setEmail(email);
                            user.setPassword(password);
                        }
                        // Non-OK results still reach the callback, but with a null user.
                        callback.onRegisterResult(result, user);
                    } catch (JSONException | IOException e) {
                        callback.onRegisterResult(ApiCallback.Register.RegisterResult.FAILURE, null);
                    }
                } finally {
                    try {
                        response.body().close();
                    } catch (Exception e1) {
                        //Ignore
                    }
                }
            }
        });
    }

    /**
     * Uses optString, so a missing user_id or token yields optString's default instead of
     * throwing. The user always starts as non-premium.
     */
    final HTUser parseUser(JSONObject obj) {
        String id = obj.optString("user_id");
        String token = obj.optString("token");

        return new HTUser(id, false, token, null);
    }

    @Override
    public HttpUrl.Builder authorizedUrlBuilder() {
        HttpUrl.Builder urlBuilder = newBaseUrlBuilder();
        urlBuilder.addPathSegment(super.getEndpointPath());
        urlBuilder.addPathSegment("register");
        return urlBuilder;
    }

    /**
     * activateuser is always sent as "true".
     */
    public static RequestBody buildFormBody(String email, String password, String lang) {
        return new FormEncodingBuilder()
                .add("mail", email)
                .add("pass", password)
                .add("lang", lang)
                .add("activateuser", "true")
                .build();
    }

    private static Request buildRequest(HttpUrl url, RequestBody body) {
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Only the status string matters. For example "5" gives INVALID_PASSWORD, and any value not
     * listed, such as "3", gives FAILURE. A missing status throws JSONException, which
     * registerAsync reports as FAILURE.
     */
    static ApiCallback.Register.RegisterResult parseResult(JSONObject obj) throws JSONException {
        final ApiCallback.Register.RegisterResult result;

        switch (obj.getString("status")) {
            case "OK":
                result = ApiCallback.Register.RegisterResult.OK;
                break;
            case "6":
                result = ApiCallback.Register.RegisterResult.INVALID_EMAIL;
                break;
            case "5":
                result = ApiCallback.Register.RegisterResult.INVALID_PASSWORD;
                break;
            case "2":
                result = ApiCallback.Register.RegisterResult.USER_ALREADY_EXISTS;
                break;
            case "4":
                result = ApiCallback.Register.RegisterResult.USER_ALREADY_EXISTS_BUT_NOT_VALIDATED;
                break;
            default:
                result = ApiCallback.Register.RegisterResult.FAILURE;
        }
        return result;
    }

    private final static Register instance = new Register();
}

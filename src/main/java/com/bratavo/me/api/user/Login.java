/*
 * Signs a user in by POSTing email, password and push token as a form to the user/login endpoint.
 * loginAsync reports an OK, INCORRECT or FAILURE result through the callback. loginSync returns
 * the user, or null for any failure. Both paths share parseUser, which builds an HTUser only when
 * the JSON status is "OK", and both copy the entered email and password onto it.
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

public class Login extends UserApiCall {
    public static Login getInstance() {
        return instance;
    }

    /**
     * The callback runs on OkHttp's background thread, not on the caller's thread.
     */
    public void loginAsync(final String email, final String password, final String pushToken, final ApiCallback.Login callback) {
        Request request = buildRequest(authorizedUrlBuilder().build(), buildFormBody(email, password, pushToken), pushToken);

        HTApi.getClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onLoginResult(ApiCallback.Login.LoginRegister.FAILURE, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Unlike loginSync, this does not check response.isSuccessful() first. Any body that is not
                // JSON ends in FAILURE, and a JSON body without status "OK" ends in INCORRECT.
                try {
                    final HTUser user = parseUser(response);
                    if (user != null) {
                        user.setEmail(email);
                        user.setPassword(password);
                        callback.onLoginResult(ApiCallback.Login.LoginRegister.OK, user);
                    } else {
                        callback.onLoginResult(ApiCallback.Login.LoginRegister.INCORRECT, null);
                    }
                } catch (JSONException e) {
                    callback.onLoginResult(ApiCallback.Login.LoginRegister.FAILURE, null);
                } catch (IOException e) {
                    callback.onLoginResult(ApiCallback.Login.LoginRegister.FAILURE, null);
                }
                // Reached after every parse outcome, since both exceptions are caught above.
                response.body().close();
            }
        });
    }

    /**
     * Blocks the calling thread. A null return covers a non-2xx response, a non-OK status, a
     * network error and malformed JSON alike, so callers cannot tell them apart.
     */
    public HTUser loginSync(String email, String password, String pushToken) {
        Request request = buildRequest(authorizedUrlBuilder().build(), buildFormBody(email, password, pushToken), pushToken);
        Response response = null;
        try {
            response = HTApi.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                final HTUser user = parseUser(response);
                response.body().close();
                // parseUser does not set email or password, so they are copied from the arguments
                // before returning.
                if (user != null) {
                    user.setEmail(email);
                    user.setPassword(password);
                    return user;
                } else {
                    return null;
                }
            } else {
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The call itself may have failed before a response existed
            if (response != null) {
                try {
                    response.body().close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                response.body().close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public HttpUrl.Builder authorizedUrlBuilder() {
        HttpUrl.Builder urlBuilder = newBaseUrlBuilder();
        urlBuilder.addPathSegment(super.getEndpointPath());
        urlBuilder.addPathSegment("login");
        return urlBuilder;
    }

    /**
     * remember is always "0" and the device type is always "android"; only the credentials and
     * push token vary.
     */
    private static RequestBody buildFormBody(String user, String pass, String pushToken) {
        return new FormEncodingBuilder()
                .add("user", user)
                .add("pass", pass)
                .add("remember", "0")
                .add("push_device_type", "android")
                .add("push_device_token", pushToken)
                .build();
    }

    private static Request buildRequest(HttpUrl url, RequestBody body, String pushToken) {
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Reads and consumes the whole body, so the response cannot be read again. isPremium of 1 or
     * more means premium. The subscription flag is set only when subscriptionData exists, and it
     * is true only for one exact platform string. A missing status, id, token or isPremium throws
     * JSONException.
     */
    private static HTUser parseUser(Response response) throws IOException, JSONException {
        JSONObject obj = new JSONObject(response.body().string());
        final HTUser user;

        if (obj.getString("status").equals("OK")) {
            String id = obj.getString("id");
            String token = obj.getString("token");
            boolean premium = obj.getInt("isPremium") >= 1;
            user = new HTUser(id, premium, token, "");
            if (obj.has("subscriptionData")) {
                JSONObject subs = obj.getJSONObject("subscriptionData");
                user.setKickstarter(subs.getString("platform").equals("kickstarter"));
            }
        } else {
            user = null;
        }
        return user;
    }

    private final static Login instance = new Login();
}

/*
 * Reports an in-app subscription purchase to the payment endpoint. subscribe builds an authorised
 * URL under payment/iacallback_subscribe and posts a form-style body holding the platform,
 * product, price and token, then enqueues the call. The callback gets onSubscribed only for a 2xx
 * response, and onSubscribeFailed for any other status or a transport failure. The response body
 * is closed without being read.
 */
package com.bratavo.me.api.payment;

import com.bratavo.me.api.ApiCallback;
import com.bratavo.me.api.HTApi;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class Subscribe extends PaymentApiCall {

    private static final Subscribe instance = new Subscribe();

    public static Subscribe getInstance() {
        return instance;
    }

    /**
     * Returns at once, and the callback methods run later on an OkHttp worker thread.
     */
    public void subscribe(int product, final String price, final String token, final ApiCallback.SubscribeCallback callback) {

        HttpUrl url = authorizedUrlBuilder().build();
        String data = buildBody(product, price, token);

        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(FORM_MEDIA_TYPE, data))
                .build();

        HTApi.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onSubscribeFailed();
            }

            @Override
            public void onResponse(Response response) {
                // The status is captured first so the body can be closed before the callback runs;
                // a close failure is only logged and does not change the outcome.
                boolean successful = response.isSuccessful();
                try {
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (successful) {
                    callback.onSubscribed();
                } else {
                    callback.onSubscribeFailed();
                }
            }
        });
    }

    @Override
    protected HttpUrl.Builder authorizedUrlBuilder() {
        HttpUrl.Builder urlBuilder = newBaseUrlBuilder();
        urlBuilder.addPathSegment(super.getEndpointPath())
                .addPathSegment(getEndpointPath())
                .addQueryParameter("id", getUserId())
                .addQueryParameter("token", getAuthToken());
        return urlBuilder;
    }

    @Override
    protected String getEndpointPath() {
        return "iacallback_subscribe";
    }

    /**
     * Values are appended without URL-encoding, e.g. product 3, price "1.99" and token "abc" give
     * platform=android&product=3&price=1.99&payload=abc.
     */
    private String buildBody(int product, String price, String token) {
        StringBuilder builder = new StringBuilder();
        builder.append("platform=android&")
                .append("product=").append(product).append("&")
                .append("price=").append(price).append("&")
                .append("payload=").append(token);

        return builder.toString();
    }
}

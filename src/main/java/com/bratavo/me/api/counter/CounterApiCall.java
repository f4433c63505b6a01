/*
 * Base for counter requests: it builds a URL under the counter path segment with the user id and
 * auth token as query parameters, and subclasses append further segments and their own handling.
 */
package com.bratavo.me.api.counter;

import com.bratavo.me.api.ApiCall;
import com.squareup.okhttp.HttpUrl;

public abstract class CounterApiCall extends ApiCall {
    @Override
    protected String getEndpointPath() {
        return "counter";
    }

    @Override
    public HttpUrl.Builder authorizedUrlBuilder() {
        HttpUrl.Builder builder = newBaseUrlBuilder();
        builder.addPathSegment("counter");
        builder.addQueryParameter("id", getUserId());
        builder.addQueryParameter("token", getAuthToken());

        return builder;
    }
}

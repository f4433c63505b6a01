/*
 * Base for the user endpoints, giving subclasses the "user" path segment.
 */
package com.bratavo.me.api.user;

import com.bratavo.me.api.ApiCall;

public class UserApiCall extends ApiCall {
    @Override
    protected String getEndpointPath() {
        return "user";
    }

    private final static UserApiCall instance = new UserApiCall();
}

/*
 * Base for payment calls, supplying the shared "payment" endpoint segment.
 */
package com.bratavo.me.api.payment;

import com.bratavo.me.api.ApiCall;

public abstract class PaymentApiCall extends ApiCall {

    @Override
    protected String getEndpointPath() {
        return "payment";
    }
}

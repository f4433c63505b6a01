/*
 * Fetches the user's account data from the userdata endpoint and passes its parts to an
 * ApiCallback.UserData. After a JSON body passes isResponseOk, handleData sends the mail2task
 * value first and then the subscription. The subscription comes from the nested subscriptionData
 * object when it is present, and from flat fs_-prefixed fields otherwise. A network failure or a
 * body that is not JSON calls onUserDataCleared.
 */
package com.bratavo.me.api.user;

import com.bratavo.me.api.ApiCall;
import com.bratavo.me.api.ApiCallback;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.model.HTSubscriptionData;
import com.bratavo.me.model.HTSubscriptionData.Platform;
import com.bratavo.me.model.HTSubscriptionData.Product;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData extends ApiCall {

    public static UserData getInstance() {
        return instance;
    }

    @Override
    protected String getEndpointPath() {
        return "userdata";
    }

    /**
     * getBaseUrl supplies the request URL with no extra path or query, and the call is a GET run
     * with enqueue.
     */
    public void fetch(final ApiCallback.UserData callback) {
        HttpUrl url = getBaseUrl();

        Request req = new Request.Builder()
                .url(url)
                .build();

        HTApi.getClient().newCall(req).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onUserDataCleared();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    // User data is handled only when isResponseOk(obj) returns true. A body
                    // that is not JSON clears user data instead.
                    if (isResponseOk(obj)) {
                        handleData(obj, callback);
                    }
                } catch (JSONException e) {
                    callback.onUserDataCleared();
                } finally {
                    response.body().close();
                }
            }
        });
    }

    /**
     * The two parsers run independently, so a missing mail2task does not stop the subscription
     * from loading.
     */
    private void handleData(JSONObject obj, ApiCallback.UserData callback) {
        parseMail(obj, callback);
        parseSubscription(obj, callback);
    }

    /**
     * The mail2task string is passed to onUserDataError; when the key is missing, no callback
     * happens.
     */
    private void parseMail(JSONObject obj, ApiCallback.UserData callback) {
        try {
            String mail = obj.getString("mail2task");
            callback.onUserDataError(mail);
        } catch (JSONException e) {
            //Ignore
        }
    }

    private void parseSubscription(JSONObject obj, ApiCallback.UserData callback) {
        if (obj.has("subscriptionData")) {
            parseSubscriptionData(obj, callback);
        } else {
            parseFastSpringData(obj, callback);
        }
    }

    /**
     * Subscription type "1" or "3" maps to YEARLY and "2" to MONTHLY; anything else leaves the
     * product null. The reference is price and currency joined by a space, for example "9.99" and
     * "USD" give "9.99 USD". Dates must be in yyyy-MM-dd form. A missing field or bad date is only
     * logged, so no callback fires on that path.
     */
    private void parseFastSpringData(JSONObject obj, ApiCallback.UserData callback) {
        try {
            Platform platform = Platform.FASTSPRING;
            Product product = null;

            String productString = obj.getString("fs_subscriptionType");
            if (productString.equals("1") || productString.equals("3")) {
                product = Product.YEARLY;
            } else if (productString.equals("2")) {
                product = Product.MONTHLY;
            }
            String price = obj.getString("fs_subscriptionPrice");
            String currency = obj.getString("fs_subscriptionCurrency");

            price = price + " " + currency;

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            String subscriptionDateStr = obj.getString("fs_subscriptionDate");
            Date subscriptionDate = dateFormat.parse(subscriptionDateStr);

            String nextPaymentDateStr = obj.getString("fs_nextPaymentDate");
            Date nextPaymentDate = dateFormat.parse(nextPaymentDateStr);

            String manageUrl = obj.getString("fs_subscriptionManageUrl");

            callback.onSubscriptionLoaded(HTSubscriptionData.newBuilder()
                    .setPlatform(platform)
                    .setProduct(product)
                    .setReference(price)
                    .setStartDate(subscriptionDate)
                    .setEndDate(nextPaymentDate)
                    .setExtra(manageUrl)
                    .build());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ANDROID and IOS get a fixed manage-subscription link as extra; any other platform gets
     * null. Unlike the fs_ path, a missing field or bad date here calls onUserDataCleared.
     */
    private void parseSubscriptionData(JSONObject obj, ApiCallback.UserData callback) {
        try {
            JSONObject subscriptionObj = obj.getJSONObject("subscriptionData");

            String receipt = subscriptionObj.getString("payload");

            Platform platform = Platform.fromCode(subscriptionObj.getString("platform"));

            String manageSubscriptionUrl = null;
            if (platform == Platform.ANDROID) {
                manageSubscriptionUrl = "https://payments.google.com/manage/w/1/#billingaccounts:epid=list";
            } else if (platform == Platform.IOS) {
                manageSubscriptionUrl = "https://buy.itunes.apple.com/WebObjects/MZFinance.woa/wa/manageSubscriptions";
            }

            Product product = Product.fromCode(subscriptionObj.getString("product"));

            String price = subscriptionObj.getString("price");

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            String subscriptionDateStr = subscriptionObj.getString("subscriptionDate");
            Date subscriptionDate = dateFormat.parse(subscriptionDateStr);

            String nextPaymentDateStr = subscriptionObj.getString("nextPaymentDate");
            Date nextPaymentDate = dateFormat.parse(nextPaymentDateStr);

            // Auto-renew is the inverse of this flag: downgraded 1 gives autoRenew false, and 0
            // gives true.
            boolean hasDowngraded = subscriptionObj.getInt("downgraded") > 0;

            callback.onSubscriptionLoaded(HTSubscriptionData.newBuilder()
                    .setPurchaseId(receipt)
                    .setPlatform(platform)
                    .setProduct(product)
                    .setReference(price)
                    .setStartDate(subscriptionDate)
                    .setEndDate(nextPaymentDate)
                    .setAutoRenew(!hasDowngraded)
                    .setExtra(manageSubscriptionUrl)
                    .build());
        } catch (JSONException | ParseException e) {
            callback.onUserDataCleared();
        }
    }

    private static final UserData instance = new UserData();
}

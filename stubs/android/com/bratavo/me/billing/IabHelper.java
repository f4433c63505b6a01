/*
 * Stand-in for the in-app billing v3 helper (IabHelper and its types), which is not served, and for
 * Google Play's billing service behind it. It answers unpaid: setup fails where Play's billing
 * service is not on the device; a purchase is cancelled or fails, and is verified only when Play
 * issued it, which here only a test's own call does:
 *  - offer(sku, price): Play's catalogue holds the product at that price;
 *  - pay(buyIntent): the user pays what the buy intent asks for; returns the result Play sends back.
 */
package com.bratavo.me.billing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String VENDING = "com.android.vending";
    private static final String TAG = "IabHelper";

    /** Play's catalogue: sku to price. */
    private static final Map<String, String> catalogue = new HashMap<>();
    /** Purchases Play issued: purchase JSON to its signature. */
    private static final Map<String, String> issued = new HashMap<>();

    public interface OnIabSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private boolean setupDone;
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /** Play's purchases are checked against what it issued, so the key is not needed here. */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    /** For tests: Play's catalogue holds the product at this price. */
    public static synchronized void offer(String sku, String price) {
        catalogue.put(sku, price);
    }

    /** For tests: the user pays what the buy intent asks for; returns the result Play sends back. */
    public static synchronized Intent pay(Intent buyIntent) {
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("orderId", UUID.randomUUID().toString())
                    .put("productId", buyIntent.getStringExtra("ITEM_ID"))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", buyIntent.getStringExtra("DEVELOPER_PAYLOAD"))
                    .put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String signature = UUID.randomUUID().toString();
        issued.put(purchase.toString(), signature);
        return new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private static synchronized boolean verify(String purchaseData, String signature) {
        return purchaseData != null && signature != null && signature.equals(issued.get(purchaseData));
    }

    private static synchronized String priceOf(String sku) {
        return catalogue.get(sku);
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    private void logDebug(String msg) {
        if (debugLog) Log.d(TAG, msg);
    }

    /** Answers on the main thread, later, as the service connection would. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(VENDING);
        final boolean available = !context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty();
        handler.post(new Runnable() {
            @Override public void run() {
                if (context == null) return;
                setupDone = available;
                logDebug("Billing service " + (available ? "connected." : "unavailable on device."));
                listener.onSetupFinished(available
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                        : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            }
        });
    }

    /**
     * After dispose, callbacks already posted return without answering; the sample helper instead
     * throws on calls made after dispose.
     */
    public void dispose() {
        setupDone = false;
        context = null;
        purchaseListener = null;
    }

    /** Subscriptions: the details of the listed skus that Play sells. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            @Override public void run() {
                if (context == null) return;
                // Without setup, this stub answers BILLING_UNAVAILABLE to the listener, while the
                // v3 sample IabHelper throws IllegalStateException.
                if (!setupDone) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up."), null);
                    return;
                }
                // The inventory only ever holds sku details: purchases the user already owns are
                // never listed, whereas the sample helper queries and adds them.
                Inventory inventory = new Inventory();
                if (querySkuDetails && moreSkus != null) {
                    for (String sku : moreSkus) {
                        String price = priceOf(sku);
                        if (price != null) inventory.addSkuDetails(new SkuDetails(sku, price));
                    }
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** Subscriptions: starts Play's buy screen; the answer comes through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Before setup, this reports ITEM_UNAVAILABLE, where the sample helper throws
        // IllegalStateException.
        if (!setupDone || priceOf(sku) == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Unable to buy item " + sku), null);
            return;
        }
        // This five-argument call buys a subscription here; in the sample helper the same overload
        // buys an in-app item, through a pending intent from getBuyIntent.
        Intent buyIntent = new Intent("com.android.vending.billing.PURCHASE").setPackage(VENDING)
                .putExtra("ITEM_ID", sku)
                .putExtra("ITEM_TYPE", ITEM_TYPE_SUBS)
                .putExtra("DEVELOPER_PAYLOAD", extraData);
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        try {
            act.startActivityForResult(buyIntent, requestCode);
        } catch (ActivityNotFoundException e) {
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /** True when the result was the purchase flow's; then the listener has the outcome. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        // Null data and a non-OK RESPONSE_CODE both end as an unknown response here; the sample
        // helper reports IABHELPER_BAD_RESPONSE for null data and passes Play's response code on
        // otherwise.
        if (resultCode != Activity.RESULT_OK || data == null
                || data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        Purchase purchase = null;
        try {
            if (verify(purchaseData, signature)) purchase = new Purchase(purchaseData);
        } catch (JSONException e) {
            purchase = null;
        }
        if (purchase == null) {
            logDebug("Purchase signature verification failed.");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }
}

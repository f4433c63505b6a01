/*
 * Wraps in-app billing for two subscription products, monthly and yearly, and reports every
 * outcome to a PremiumHelperResponses callback. The constructor gets the billing key and starts
 * setup. It calls ensureAccount when the key is empty or setup fails, and onSetupSucceeded
 * otherwise. After setup, queryInventory asks for both products; the returned details are cached
 * in skuDetails, which the subscribe methods and the price lookup read. Purchases carry a payload
 * of prefix, underscore and product id, and their results must be routed through
 * handleActivityResult; onIabPurchaseFinished checks that payload before reporting the months and
 * price bought.
 */
package com.bratavo.me.ui.premium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.bratavo.me.billing.IabHelper;
import com.bratavo.me.billing.IabResult;
import com.bratavo.me.billing.Inventory;
import com.bratavo.me.billing.Purchase;
import com.bratavo.me.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class PremiumHelper implements IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.QueryInventoryFinishedListener {

    /**
     * Stays null when the key is empty and becomes null again after dispose. The query, launch and
     * activity-result methods use it directly, so they need a successful setup first and must not
     * run after dispose.
     */
    private IabHelper iabHelper;
    /**
     * Starts empty, so the subscribe methods do nothing and prices come back null until an
     * inventory query succeeds.
     */
    private List<SkuDetails> skuDetails = new ArrayList<>();

    final PremiumHelperResponses responses;

    private String payloadPrefix;

    public PremiumHelper(Context context, PremiumHelperResponses responses, String payloadPrefix) {
        this.responses = responses;

        this.payloadPrefix = payloadPrefix;

        String key = getBillingKey();
        // With an empty key, billing is skipped entirely: iabHelper stays null and no setup
        // listener is registered.
        if(key.isEmpty()) {
            this.responses.ensureAccount();
            return;
        }

        iabHelper = new IabHelper(context, key);

        iabHelper.enableDebugLogging(true);

        // The listener routes a failed setup to ensureAccount, the same callback as an empty key,
        // and a successful one to onSetupSucceeded.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                if(result.isFailure()) {
                    PremiumHelper.this.responses.ensureAccount();
                    return;
                }
                PremiumHelper.this.responses.onSetupSucceeded();
            }
        });
    }

    private String getBillingKey() {
        byte data[] = Base64.decode("TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUFpNXJtWWhGNlFIdEltaHRHUjhpTzI1TDdnWHFnV0FoTllhbW1QWEFkUmc2YWxqRGdhWk04UDlqWkRGQTJCNTNtVXE0M3hjSjNBU2J2cE1WYzZKQ3hqMnJjekxLelgxZS9MV1pWSENDQ1ZkZ3hTNWVpZk12Sk1GLzVpRzAyM3A2S3g1VG5SWFd0M1dXa3ZLV0dlV1hWenk2Wlk2SEJrVVc1T1VBd3M0amg0aHAzNk82Z3RBMU9Hekl4Z21FdnBnVURvWVhENGVuRTZkdThtUTRQM2szMHBFeWMvcVlxTE1scW5LeVhvODBsNGxVV3BRbG43T1JrNEViNSswS2txTm9UdnlLbWg5enNtaUZRdDRiSUlQdW0xbHlORWprUW5oQXpYTmFaYjlubzkzOTVvS1duSkdtN1Q2NytDWGJXUXJHQ3hVM04vN0J6U0hJUlVGK2Fxc0FRQVFJREFRQUI=", 0);

        String key = new String(data);

        return key;
    }

    /**
     * Can be called repeatedly or without a finished setup; the null check skips the helper when
     * there is none.
     */
    public void dispose() {
        if(iabHelper!=null) iabHelper.dispose();

        iabHelper = null;
    }

    public void queryInventory() {
        // The id list is built from every SKU constant, so a new constant is queried without
        // further changes.
        List<String> skuList = new ArrayList<>();
        for(PremiumHelper.SKU sku : PremiumHelper.SKU.values()) {
            skuList.add(sku.getSku());
        }

        // This object is the listener, so the result arrives in onQueryInventoryFinished.
        iabHelper.queryInventoryAsync(true, skuList, this);
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        if(result.isFailure()) {
            this.responses.onInventoryQueryFailed();
            return;
        }

        // A success replaces the whole cache; after a failure the previous cache is kept.
        skuDetails = collectSkuDetails(inventory);

        this.responses.onSkuDetailsLoaded(skuDetails);
    }

    private List<SkuDetails> collectSkuDetails(Inventory inventory) {
        List<SkuDetails> skuDetails = new ArrayList<>();
        // Keeps the SKU enum order and skips products without details, so the list can hold fewer
        // than two entries, or none.
        for (PremiumHelper.SKU sku : PremiumHelper.SKU.values()) {
            if(inventory.hasDetails(sku.getSku())) {
                skuDetails.add(inventory.getSkuDetails(sku.getSku()));
            }
        }
        return skuDetails;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the purchase screen's result so the billing helper can finish a flow started by
        // a subscribe method.
        iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        if(result.isFailure()) {
            // -1005: the user cancelled the purchase
            if(result.getResponse()!=-1005) {
                this.responses.onPurchaseFailed();
            }
            return;
        }

        String sku = info.getSku();
        // Rebuilt from the returned SKU to match what was sent at launch; prefix "abc" with the
        // monthly SKU gives "abc_com.bratavo.me.subscription.monthly".
        String payload = withPayloadPrefix(sku);

        // On a mismatch, for example a purchase started with a different prefix, a verification
        // failure is reported and onPurchased is not called.
        if(!payload.equals(info.getDeveloperPayload())) {
            this.responses.onPurchaseVerificationFailed();
            return;
        }

        // A product id that matches neither SKU still reaches onPurchased, with months 0 and price
        // null.
        int months = 0;
        String price = null;
        if(sku.equals(PremiumHelper.SKU.SKU_SUBSCRIPTION_MONTHLY.getSku())) {
            months = 1;
            // The price comes from the cache, so it is null if the last successful query returned
            // no details for this product.
            price = getSkuPrice(PremiumHelper.SKU.SKU_SUBSCRIPTION_MONTHLY);
        }
        else if (sku.equals(PremiumHelper.SKU.SKU_SUBSCRIPTION_YEARLY.getSku())) {
            months = 12;
            price = getSkuPrice(PremiumHelper.SKU.SKU_SUBSCRIPTION_YEARLY);
        }

        this.responses.onPurchased(months, price, payload);
    }

    /**
     * Called with either SKU; searches the cache by product id and returns that product's price
     * string, or null when it is absent.
     */
    private String getSkuPrice(PremiumHelper.SKU monthly) {
        for(SkuDetails sku : skuDetails) {
            if(sku.getSku().equals(monthly.getSku())) {
                return sku.getPrice();
            }
        }
        return null;
    }

    public boolean isMonthly(SkuDetails sku) {
        return sku.getSku().equals(PremiumHelper.SKU.SKU_SUBSCRIPTION_MONTHLY.getSku());
    }

    public boolean isYearly(SkuDetails sku) {
        return sku.getSku().equals(PremiumHelper.SKU.SKU_SUBSCRIPTION_YEARLY.getSku());
    }

    /**
     * Launches the purchase for the first cached yearly product; if none is cached, nothing
     * happens and no callback fires. Because this object is passed as the listener, the result
     * comes back to onIabPurchaseFinished.
     */
    public void subscribeYearly(Activity activity, int requestCode) {
        for(SkuDetails sku : skuDetails) {
            if(isYearly(sku)) {

                String payload = withPayloadPrefix(sku.getSku());
                iabHelper.launchPurchaseFlow(activity, sku.getSku(), requestCode,this, payload);
                break;
            }
        }
    }

    /**
     * Works the same as subscribeYearly, for the monthly product.
     */
    public void subscribeMonthly(Activity activity, int requestCode) {
        for(SkuDetails sku : skuDetails) {
            if(isMonthly(sku)) {
                String payload = withPayloadPrefix(sku.getSku());
                iabHelper.launchPurchaseFlow(activity, sku.getSku(), requestCode,this, payload);
                break;
            }
        }
    }

    /**
     * Both launch and verification build the payload here, so the two always produce the same
     * format.
     */
    private String withPayloadPrefix(String sku) {
        return this.payloadPrefix + "_" + sku;
    }

    /**
     * queryInventory and collectSkuDetails iterate every constant, while purchase handling
     * recognises only these two ids.
     */
    enum SKU {
        SKU_SUBSCRIPTION_MONTHLY {
            @Override String getSku() { return "com.bratavo.me.subscription.monthly"; }
        },
        SKU_SUBSCRIPTION_YEARLY {
            @Override String getSku() { return "com.bratavo.me.subscription.yearly"; }
        };

        abstract String getSku();
    }

}

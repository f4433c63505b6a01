/*
 * Callbacks that PremiumHelper uses to report setup, inventory and purchase outcomes;
 * ensureAccount receives both an empty billing key and a failed setup.
 */
package com.bratavo.me.ui.premium;

import com.bratavo.me.billing.SkuDetails;

import java.util.List;

public interface PremiumHelperResponses {
    void onSkuDetailsLoaded(List<SkuDetails> skuDetails);

    void onPurchased(int purchasedMonths, String priceText, String payload);

    void onInventoryQueryFailed();

    void ensureAccount();

    void onSetupSucceeded();

    void onPurchaseFailed();

    void onPurchaseVerificationFailed();
}

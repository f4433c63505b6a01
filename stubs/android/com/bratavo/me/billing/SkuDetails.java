/* Stand-in for the in-app billing v3 helper (IabHelper and its types), which is not served: a product Play sells, with its price. */
package com.bratavo.me.billing;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}

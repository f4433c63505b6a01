/*
 * Describes one subscription purchase: the platform it came from, the product bought, a reference
 * and purchase id, start and end dates, an auto-renew flag and extra text. Instances are built
 * only through Builder, which collects fields in any order and passes itself to the
 * package-private constructor; fields never set stay null or false. The nested Platform and
 * Product enums map short string codes to constants through lookup maps filled when each enum
 * loads, and give display names through toString. Product names come from app string resources, so
 * they need the application context to be available.
 */
package com.bratavo.me.model;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class HTSubscriptionData {

    private Platform platform;
    private Product product;
    private String reference;
    private String purchaseId;
    private Date startDate;
    private Date endDate;
    private boolean autoRenew;
    private String extra;

    /**
     * Copies each builder field, so changing the builder afterwards does not affect this instance
     * and one builder can build several objects.
     */
    HTSubscriptionData(Builder builder) {
        purchaseId = builder.purchaseId;
        platform = builder.platform;
        product = builder.product;
        reference = builder.reference;
        startDate = builder.startDate;
        endDate = builder.endDate;
        autoRenew = builder.autoRenew;
        extra = builder.extra;
    }

    /**
     * Builder's constructor is package-private, so code outside this package must start here.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public Platform getPlatform() {
        return platform;
    }

    public Product getProduct() {
        return product;
    }

    public String getReference() {
        return reference;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getExtra() {
        return extra;
    }

    public static final class Builder {

        String purchaseId;
        Platform platform;
        Product product;
        String reference;
        Date startDate;
        Date endDate;
        boolean autoRenew;
        String extra;

        Builder() {}

        public Builder setPurchaseId(String purchaseId) {
            this.purchaseId = purchaseId;
            return this;
        }

        public Builder setPlatform(Platform platform) {
            this.platform = platform;
            return this;
        }

        public Builder setProduct(Product product) {
            this.product = product;
            return this;
        }

        public Builder setReference(String reference) {
            this.reference = reference;
            return this;
        }

        public Builder setStartDate(Date startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder setEndDate(Date endDate) {
            this.endDate = endDate;
            return this;
        }

        public Builder setAutoRenew(boolean autoRenew) {
            this.autoRenew = autoRenew;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * No field is checked, so build() on an empty builder yields all nulls and autoRenew
         * false.
         */
        public HTSubscriptionData build() {
            return new HTSubscriptionData(this);
        }
    }

    public enum Platform {
        ANDROID("android"),
        IOS("ios"),
        KICKSTARTER("kickstarter"),
        FASTSPRING("fastspring");

        /**
         * Filled by the static block after all constants exist, keyed by each constant's code.
         */
        private static final Map<String, Platform> BY_CODE = new LinkedHashMap<>();

        static {
            for (Platform p : values()) {
                BY_CODE.put(p.code, p);
            }
        }

        private final String code;

        Platform(String code) {
            this.code = code;
        }

        /**
         * Returns null for a code with no matching constant and for a null code; for example
         * fromCode("ios") returns IOS.
         */
        public static Platform fromCode(String code) {
            return BY_CODE.get(code);
        }

        @Override
        public String toString() {
            String string;
            switch (this) {
                case ANDROID:
                    string = "Android";
                    break;
                case IOS:
                    string = "iOS";
                    break;
                case KICKSTARTER:
                    string = "Kickstarter";
                    break;
                case FASTSPRING:
                    string = "Fast Spring";
                    break;
                // Falls back to the raw code for a constant with no case of its own.
                default:
                    string = code;
            }
            return string;
        }
    }

    public enum Product {
        MONTHLY("1"),
        YEARLY("12"),
        FOR_LIFE("-1");

        private static final Map<String, Product> BY_CODE = new LinkedHashMap<>();

        static {
            for (Product p : values()) {
                BY_CODE.put(p.code, p);
            }
        }

        private final String code;

        Product(String code) {
            this.code = code;
        }

        /**
         * Returns null for unknown codes; fromCode("12") returns YEARLY and fromCode("-1") returns
         * FOR_LIFE.
         */
        public static Product fromCode(String code) {
            return BY_CODE.get(code);
        }

        @Override
        public String toString() {
            String string;
            switch (this) {
                case MONTHLY:
                    // Each name is looked up in the current app resources at call time, so it
                    // follows the device language.
                    string = HTApplication.getAppContext().getResources().getString(R.string.premium_subscription_type_monthly);
                    break;
                case YEARLY:
                    string = HTApplication.getAppContext().getResources().getString(R.string.premium_subscription_type_yearly);
                    break;
                case FOR_LIFE:
                    string = HTApplication.getAppContext().getResources().getString(R.string.premium_subscription_type_for_life);
                    break;
                // Returns an empty string for a constant with no case of its own.
                default:
                    string = "";
            }
            return string;
        }
    }
}

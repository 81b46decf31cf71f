/*
 * Stand-in for the store's billing library, which only talks to the store app and cannot be reached
 * here: see README, stubs/. Its products carry no price.
 */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return null;
    }
}

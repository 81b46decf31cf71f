/*
 * Stand-in for the store's billing library, which only talks to the store app and cannot be reached
 * here: see README, stubs/. Only tests make purchases, through the public constructor.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public final class Purchase {
    private final ArrayList<String> skus;
    private final int purchaseState;
    private final String purchaseToken;
    boolean acknowledged;

    public Purchase(String sku, int purchaseState, String purchaseToken) {
        this.skus = new ArrayList<>(Collections.singletonList(sku));
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}

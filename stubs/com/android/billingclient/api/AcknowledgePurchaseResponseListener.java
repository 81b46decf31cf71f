/*
 * Stand-in for the store's billing library, which only talks to the store app and cannot be reached
 * here: see README, stubs/.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

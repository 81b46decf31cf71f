/*
 * Stand-in for the store's billing library, which only talks to the store app and cannot be reached
 * here: see README, stubs/.
 *
 * The connection always succeeds and every answer comes on the main looper. The user owns what
 * OWNED_PURCHASES holds: nothing, unless a test puts a purchase there. Product details are made
 * for the asked ids without a price, and a purchase flow ends as cancelled by the user.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    /** What the store says this user owns. Only tests fill it. */
    public static final List<Purchase> OWNED_PURCHASES = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Nothing is recorded, so build succeeds without this call, unlike the billing library,
         * whose build throws when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    /**
     * onBillingServiceDisconnected is never called here, whereas the billing library calls it when
     * the store connection drops.
     */
    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result());
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> owned = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            owned.addAll(OWNED_PURCHASES);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result(), owned);
            }
        });
    }

    /**
     * The history is always empty and the product type is ignored, unlike the billing library,
     * which returns the user's past purchases.
     */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(result(), new ArrayList<PurchaseHistoryRecord>());
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(), connected ? details : null);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * The flag is set even while disconnected, though the answer then reports
     * SERVICE_DISCONNECTED; the billing library acknowledges nothing without a connection.
     */
    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : OWNED_PURCHASES) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result());
            }
        });
    }

    private BillingResult result() {
        return new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private void answer(Runnable runnable) {
        mainHandler.post(runnable);
    }
}

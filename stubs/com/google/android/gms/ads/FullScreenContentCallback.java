/*
 * Stand-in for the ad service's full-screen ad callback (the ads SDK is not served to this build):
 * see README, stubs/.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}

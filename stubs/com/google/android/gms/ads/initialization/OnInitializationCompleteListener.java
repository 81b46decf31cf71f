/*
 * Stand-in for the ad service's initialization listener (the ads SDK is not served to this build):
 * see README, stubs/.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}

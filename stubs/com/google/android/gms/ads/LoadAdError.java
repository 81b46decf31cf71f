/*
 * Stand-in for the ad service's load error (the ads SDK is not served to this build): see README, stubs/.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}

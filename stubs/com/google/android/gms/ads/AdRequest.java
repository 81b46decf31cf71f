/*
 * Stand-in for the ad service's request (the ads SDK is not served to this build): see README, stubs/.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/*
 * Stand-in for the ad service's error (the ads SDK is not served to this build): see README, stubs/.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Stand-in for the ad service's request configuration (the ads SDK is not served to this build):
 * see README, stubs/.
 */
package com.google.android.gms.ads;

public final class RequestConfiguration {
    private RequestConfiguration() {
    }

    public static final class Builder {
        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}

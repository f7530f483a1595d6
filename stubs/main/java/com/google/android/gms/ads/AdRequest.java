// Stand-in for Google Mobile Ads' AdRequest (an ad service, not served here): a plain request, no targeting.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        /** Adds a test device; the stand-in serves no real ads, so every device is one. */
        public Builder addTestDevice(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

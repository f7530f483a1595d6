// Stand-in for Google Mobile Ads' interstitial (an ad service, not served here): it keeps its unit id, counts as
// loaded once loadAd was called, and shows nothing that needs a network.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the ad; an ad shows once. */
    public void show() {
        loaded = false;
    }
}

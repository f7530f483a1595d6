// Stand-in for Google Mobile Ads' MobileAds (an ad service, not served here).
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /** Initialises ads for the app id; the stand-in has no network to set up. */
    public static void initialize(Context context, String appId) {
    }
}

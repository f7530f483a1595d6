// Stand-in for Google Mobile Ads' AdSize (an ad service, not served here).
package com.google.android.gms.ads;

public final class AdSize {

    /** The banner size, 320 by 50 dp. */
    public static final AdSize SMART_BANNER = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}

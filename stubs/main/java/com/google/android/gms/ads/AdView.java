// Stand-in for Google Mobile Ads' banner view (an ad service, not served here): a plain View that keeps its
// size and unit id and fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Takes the room of its ad size, as a banner does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(adSize == null ? 0 : resolveSize(Math.round(adSize.widthDp * density), widthMeasureSpec),
                adSize == null ? 0 : resolveSize(Math.round(adSize.heightDp * density), heightMeasureSpec));
    }

    /** Loads a banner; the stand-in has none to fetch. */
    public void loadAd(AdRequest request) {
    }
}

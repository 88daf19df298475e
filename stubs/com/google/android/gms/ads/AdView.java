// Plain stand-in for Google Mobile Ads' banner view (the ad service is not rebuilt): an empty View
// that takes the calls the app makes, shows no ad and takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Fetches no ad, unlike the real banner.
     */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}

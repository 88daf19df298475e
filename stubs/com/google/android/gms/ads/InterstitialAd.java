// Plain stand-in for Google Mobile Ads' interstitial (the ad service is not rebuilt): loadAd marks
// it loaded at once, so it is never loading, and show() clears that and closes the ad through the
// listener.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public boolean isLoading() {
        return false;
    }

    /**
     * Closes at once, not when the user dismisses it.
     */
    public void show() {
        mLoaded = false;
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }
}

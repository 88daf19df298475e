// Plain stand-in for Google Mobile Ads' ad sizes (the ad service is not rebuilt).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}

/*
 * Holds one process-wide interstitial ad and controls when a new one is loaded and when the loaded
 * one is shown. The consumed flag links the calls: showing an ad sets it, and
 * requestNewInterstitial clears it while starting a fresh load, so callers request, wait for
 * loading, then show.
 */
package com.ralvirix.dalealanota;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class InterstitialSingleton {

    private InterstitialAd interstitialAd;
    private static InterstitialSingleton mInstance;
    boolean consumed = false;

    /**
     * consumed starts true so the first requestNewInterstitial call loads an ad; the ad is built
     * from the application context rather than the activity.
     */
    private InterstitialSingleton(Activity context) {
        this.interstitialAd = new InterstitialAd(context.getApplicationContext());
        this.interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ads_unit_id));
        consumed=true;
    }
    public void setAdListener(AdListener listener) {
        Log.d("interstitial", "listener added");
        interstitialAd.setAdListener(listener);
    }
    public boolean show() {
        if(interstitialAd.isLoaded()) {
            Log.d("interstitial", "showed!!!");
            consumed = true;
            interstitialAd.show();
            return true;
        }else{
            return false;
        }
    }
    /**
     * n is uniform in [0, 1), so with prob 0.3 a loaded ad is shown on about 30% of calls, and a
     * prob of 1 or more shows it whenever it is loaded.
     */
    public boolean show(double prob) {
        Random rand = new Random();

        // Obtain a number between [0 - 1).
         float n = rand.nextFloat();

        if(interstitialAd.isLoaded() && n<=prob) {
            Log.d("interstitial", "showed with p="+prob);
            consumed = true;
            interstitialAd.show();
            return true;
        }else
            return false;

    }
    /**
     * Only the first caller's activity is used to build the instance; the argument of later calls
     * is ignored.
     */
    public static InterstitialSingleton getInstance(Activity context){
        //to ensure only one instance is created
        if(mInstance == null)
        {
            Log.d("interstitial", "instance created");
            mInstance = new InterstitialSingleton(context);

        }
        return mInstance;
    }
    public void requestNewInterstitial() {
        // A new ad is loaded only after the current one has been shown or its load has failed, so
        // repeated calls do not restart a pending load.
        if(consumed || !interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
            consumed=false;
            Log.d("interstitial", "requestNewInterstitial");
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            this.interstitialAd.loadAd(adRequest);
        }
    }
}

// Plain stand-in for Google Analytics' tracker (the analytics service is not rebuilt): each hit
// is written to the log instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i("analytics", mTrackingId + " " + hit);
    }
}

/*
 * Sets up process-wide services when the app starts and sends analytics events. Crash reporting is
 * installed first in onCreate, before leak detection and image-loader setup, so failures in those
 * steps are also reported. The static sendEvent helpers reach the tracker through the activity's
 * Application, which must be this class.
 */
package com.ralvirix.dalealanota;

import android.app.Activity;
import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.leakcanary.LeakCanary;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        setAnalyticsUnCaughtExceptions();

        //Memory leak detection
            LeakCanary.install(this);


        Fresco.initialize(this);
    }

    private void setAnalyticsUnCaughtExceptions() {
        // report uncaught exceptions to analytics, then pass them on to the previous handler
        Tracker t = getTracker();
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                t, Thread.getDefaultUncaughtExceptionHandler(), this);

        Thread.setDefaultUncaughtExceptionHandler(myHandler);
    }

    /**
     * Sends an event with screenName as category and actionId as action; the cast throws
     * ClassCastException if the activity's application is not a MyApplication.
     */
    public static void sendEvent(Activity activity, String screenName, String actionId,
                                 String label, long value){
        Tracker t = ((MyApplication) activity.getApplication()).getTracker();
        HitBuilders.EventBuilder builder =
                new HitBuilders.EventBuilder()
                        .setCategory(screenName)
                        .setAction(actionId)
                        .setLabel(label)
                        .setValue(value);
        t.send(builder.build());
    }

    public static void sendEvent(Activity activity, String screenName, String actionId,
                                 String label){
        Tracker t = ((MyApplication) activity.getApplication()).getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(screenName)
                .setAction(actionId)
                .setLabel(label)
                .build());
    }

    /**
     * Asks GoogleAnalytics for a new tracker for the configured property on every call, so each
     * event goes through a freshly made tracker; calls are serialized on this instance.
     */
    synchronized Tracker getTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        return analytics.newTracker(getResources().getString(R.string.analytics_property_id));
    }

}

// Plain stand-in for Google Analytics' crash reporter (the analytics service is not rebuilt): the
// uncaught exception is sent as a hit through the tracker, then handed on to the wrapped handler.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker mTracker;
    private final Thread.UncaughtExceptionHandler mOriginalHandler;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler,
                             Context context) {
        mTracker = tracker;
        mOriginalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("exception", thread.getName() + ": " + throwable);
        hit.put("fatal", "1");
        mTracker.send(hit);
        if (mOriginalHandler != null) {
            mOriginalHandler.uncaughtException(thread, throwable);
        }
    }
}

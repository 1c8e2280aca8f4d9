package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (the served 8.4.0 clashes with play-services-location 15.0.1):
 * hands out trackers that write their hits to the Android log; nothing is sent to a server.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}

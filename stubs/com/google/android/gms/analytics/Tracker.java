package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an analytics tracker (see GoogleAnalytics): adds its tracking id and the current
 * screen name to each hit and writes the hit to the Android log.
 */
public class Tracker {
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("tid", mTrackingId);
        // A screen name set on the hit itself wins over the tracker's.
        if (mScreenName != null) {
            hit.putIfAbsent("cd", mScreenName);
        }
        Log.i("Analytics", hit.toString());
    }
}

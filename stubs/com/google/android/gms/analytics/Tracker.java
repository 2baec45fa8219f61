// Stands in for Google Analytics' Tracker (not served by any registry at this API; an analytics service).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Logs each hit it is given, together with its tracking id and the screen name set last.
 */
public final class Tracker {
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new LinkedHashMap<String, String>(hit);
        if (mScreenName != null) {
            sent.put("screen", mScreenName);
        }
        Log.i("GoogleAnalytics", mTrackingId + " " + sent);
    }
}

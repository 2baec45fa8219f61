/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), a crash-reporting service that no
 * registry serves: what it gets is written to the Android log (tag "Crashlytics").
 */
package com.crashlytics.android;

import android.util.Log;

/**
 * Crash reporting: logs what it is given.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable t) {
        Log.e(TAG, "logException", t);
    }
}

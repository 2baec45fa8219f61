// Stands in for the Flurry analytics agent (its old API is not served by any registry; an analytics service): logs what it gets.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static boolean sLogEnabled;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        log("init " + apiKey + " from " + context.getClass().getSimpleName());
    }

    public static void onStartSession(Context context, String apiKey) {
        log("start session " + apiKey + " in " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        log("end session in " + context.getClass().getSimpleName());
    }

    private static void log(String message) {
        if (sLogEnabled) {
            Log.i("FlurryAgent", message);
        }
    }
}

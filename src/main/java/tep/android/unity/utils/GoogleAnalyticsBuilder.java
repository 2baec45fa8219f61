package tep.android.unity.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends screen views and events to Google Analytics.
 */
public class GoogleAnalyticsBuilder {
    private static final String TRACKING_ID = "YOUR_GOOGLE_ANALYTICS_TRACKING_ID";
    /**
     * Every event goes out in this one category; only the action tells them apart.
     */
    private static final String EVENT_CATEGORY = "UX";

    /**
     * @param screenName name the screen is reported under
     * @param context Activity Context
     */
    public static void sendActivity(String screenName, Context context) {
        Tracker tracker = getTracker(context);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * @param action what the user did, reported in the "UX" category
     * @param context Activity Context
     */
    public static void sendEvent(String action, Context context) {
        getTracker(context).send(new HitBuilders.EventBuilder()
                .setCategory(EVENT_CATEGORY)
                .setAction(action)
                .build());
    }

    private static Tracker getTracker(Context context) {
        // A new tracker is made on every call, so a screen name set on one never carries over to
        // later hits.
        return GoogleAnalytics.getInstance(context).newTracker(TRACKING_ID);
    }
}

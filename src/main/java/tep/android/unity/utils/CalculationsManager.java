package tep.android.unity.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Unit conversions that follow the user's settings. Lazily created singleton.
 */
public class CalculationsManager {

    private static CalculationsManager mInstance;

    /**
     * The lazy init is not synchronized, so callers are expected to be on one thread.
     */
    public static CalculationsManager getInstance() {
        // The instance keeps no state, so a second one made by a race behaves the same.
        if (mInstance == null) {
            mInstance = new CalculationsManager();
        }
        return mInstance;
    }

    /**
     * Turns a speed in metres per second into the unit saved in "prefDistanceUnits": km/h for
     * "km" (and when nothing is saved, as ExerciseService does), mi/h for "mi".
     * For example, 5 m/s gives 18 km/h or about 11.2 mi/h.
     * @param context Application Context
     * @param speed Speed in metres per second
     * @return Speed in km/h or mi/h
     */
    public double getSpeedBasedOnSettings(Context context, double speed) {
        // Reads the default preferences file, not the app's "Tep" file.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Any saved value other than "mi", including none, gives km/h.
        String distanceUnit = prefs.getString("prefDistanceUnits", null);

        // 3.6 = 60 * 60 / 1000 turns m/s into km/h; 0.62137 turns km into miles.
        double speedInKmh = speed * 3.6;
        if ("mi".equals(distanceUnit)) {
            return speedInKmh * 0.62137;
        }
        return speedInKmh;
    }
}

/*
 * Holds one title and description row for the exercise summary, plus a type code that picks its
 * icon. getImageResourceId maps codes 1 to 6 to the distance, duration, pace, calorie, speed and
 * points drawables by looking up their names at run time.
 */
package tep.android.unity.models.exercise_after;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class ExerciseAfter {

    private String mTitle;
    private String mDescription;
    /**
     * Code 1-6 as set by ExerciseAfterManager; 0 until set.
     */
    private byte mType;

    public int getImageResourceId(Context context) {

        int resourceId;

        try {

            // Any code outside 1-6, including the default 0, falls back to the distance icon.
            // getIdentifier returns 0 when no drawable has that name.
            resourceId = (getmType() == 1)
                    ? context.getResources().getIdentifier("ic_icon_distance", "drawable", context.getPackageName())
                    : (getmType() == 2)
                    ? context.getResources().getIdentifier("ic_icon_duration", "drawable", context.getPackageName())
                    : (getmType() == 3)
                    ? context.getResources().getIdentifier("ic_icon_pace", "drawable", context.getPackageName())
                    : (getmType() == 4)
                    ? context.getResources().getIdentifier("ic_icon_calorie", "drawable", context.getPackageName())
                    : (getmType() == 5)
                    ? context.getResources().getIdentifier("ic_icon_speed", "drawable", context.getPackageName())
                    : (getmType() == 6)
                    ? context.getResources().getIdentifier("ic_icon_points", "drawable", context.getPackageName())
                    : context.getResources().getIdentifier("ic_icon_distance", "drawable", context.getPackageName());
        }
        catch (Exception ex) {
            Crashlytics.logException(ex);
            // -1 marks a lookup that threw, apart from getIdentifier's 0 for a missing name.
            resourceId = -1;
        }
        return resourceId;
    }

    public String getmTitle() {
        return mTitle;
    }
    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmDescription() {
        return mDescription;
    }
    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public byte getmType() {
        return mType;
    }
    public void setmType(byte mType) {
        this.mType = mType;
    }
}

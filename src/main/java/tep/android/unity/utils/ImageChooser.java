package tep.android.unity.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import tep.android.unity.R;
import tep.android.unity.models.shop.Background;
import tep.android.unity.models.shop.BackgroundManager;

/**
 * Picks the drawable that stands for a value: the pet's health, an exercise type, the audio coach
 * state or the saved background.
 */
public class ImageChooser {

    /**
     * The same file and "backgroundName" key that UnityHelper reads, and that the tests read as
     * the app's settings.
     */
    private static final String PREFS_NAME = "Tep";

    /**
     * Heart for the pet's health, in quarters: 0 or less empty, up to 25 low, up to 50 half,
     * up to 75 high, above that full.
     * @param health Pet health, 0 to 100
     * @return Drawable resource id
     */
    public static int getHearthImageByHealth(int health) {
        // Negative health shows empty too; the bounds are inclusive, so 25 is low and 26 half.
        if (health <= 0) {
            return R.drawable.ic_heart_empty;
        } else if (health <= 25) {
            return R.drawable.ic_heart_low;
        } else if (health <= 50) {
            return R.drawable.ic_heart_half;
        } else if (health <= 75) {
            return R.drawable.ic_heart_high;
        }
        return R.drawable.ic_heart_full;
    }

    public static Drawable getHearthImageDrawableByHealth(Context context, int health) {
        return context.getResources().getDrawable(getHearthImageByHealth(health));
    }

    /**
     * Heart for what a shop item restores. Items restore 10 to 60, so the scale is finer than
     * the pet's: up to 10 low, up to 30 half, up to 50 high, above that full.
     * @param health Health the item restores
     * @return Drawable resource id
     */
    public static int getHeartImageByHealthSop(int health) {
        // This scale has no empty heart: 0 or less shows low.
        if (health <= 10) {
            return R.drawable.ic_heart_low;
        } else if (health <= 30) {
            return R.drawable.ic_heart_half;
        } else if (health <= 50) {
            return R.drawable.ic_heart_high;
        }
        return R.drawable.ic_heart_full;
    }

    /**
     * Cover drawable of the background saved by SettingsService.setBackgroundName (stored
     * upper-cased, e.g. "URBAN"). With none saved, or an unknown one, the first background
     * (Cloudy) is used.
     * @param context Application Context
     * @return Drawable resource id
     */
    public static int getCoverByBackgroundSavedInSettings(Context context) {
        String backgroundName = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("backgroundName", "");
        Background[] backgrounds = BackgroundManager.getmInstance().getBackgrounds();

        for (Background background : backgrounds) {
            // Compared without case, so "URBAN" matches the image name however it is cased.
            if (background.imageName.equalsIgnoreCase(backgroundName)) {
                return background.getImageResourceId(context);
            }
        }
        // Needs at least one background; an empty array throws here.
        return backgrounds[0].getImageResourceId(context);
    }

    /**
     * Dark icon of an exercise type for light rows. Types other than 1 to 3 get the running icon.
     * @param type 1 running, 2 walking, 3 cycling
     * @param context Application Context
     */
    public static Drawable getExerciseTypeDarkDrawableByExerciseType(int type, Context context) {
        // Type 1, 0 and any unknown number all fall through to the running icon.
        int resourceId = (type == 2) ? R.drawable.android_walk_100x100_black
                : (type == 3) ? R.drawable.android_cycle_100x100_black
                : R.drawable.andoid_run_100x100_black;
        return context.getResources().getDrawable(resourceId);
    }

    /**
     * Gray icon of an exercise type for the roadmap. Types other than 1 to 3 get the running icon.
     * @param type 1 running, 2 walking, 3 cycling
     * @param context Application Context
     */
    public static Drawable getExerciseTypeGrayByType(int type, Context context) {
        // Same fallback as the dark icons: only 2 and 3 differ from running.
        int resourceId = (type == 2) ? R.drawable.android_walk_gray
                : (type == 3) ? R.drawable.android_cycle_gray
                : R.drawable.android_run_gray;
        return context.getResources().getDrawable(resourceId);
    }

    /**
     * @param isAudioOn Is audio coach ON?
     * @param context Application Context
     */
    public static Drawable getAudioImage(boolean isAudioOn, Context context) {
        return context.getResources().getDrawable(isAudioOn ? R.drawable.ic_audio_on : R.drawable.ic_audio_off);
    }
}

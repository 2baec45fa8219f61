/*
 * Plain data holder for one shop background, plus a lookup that turns its image name into an
 * Android drawable id. Its fields are public and mutable, and the adapter rewrites price and
 * isHidden on the shared instances.
 */
package tep.android.unity.models.shop;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Background {

    public String name;
    public int price;
    public String imageName;
    public int fromLevel;
    public boolean isLocked;
    public boolean isHidden;
    public String color;

    public Background(String name, int price, String imageName, int fromLevel, boolean isLocked, boolean isHidden, String color) {
        this.name = name;
        this.price = price;
        this.imageName = imageName;
        this.fromLevel = fromLevel;
        this.isLocked = isLocked;
        this.isHidden = isHidden;
        this.color = color;
    }

    /**
     * Appends "_android_cover" to imageName, so "seattle" looks up the drawable
     * "seattle_android_cover". getIdentifier yields 0 when no such resource exists, and -1 is
     * returned only when the lookup threw, after the exception is logged.
     */
    public int getImageResourceId(Context context) {
        int imageResource = -1;
        try {
            imageResource = context.getResources().getIdentifier(imageName + "_android_cover", "drawable", context.getPackageName());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return imageResource;
    }

}

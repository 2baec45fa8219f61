/*
 * A shop footwear item with public, mutable fields. getImageResourceId looks up the drawable named
 * by imageName in the app's package; it returns 0 when Android finds no such drawable and -1 only
 * when the lookup throws, which is logged to Crashlytics.
 */
package tep.android.unity.models.shop;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Footwear {
    public String name;
    public int price;
    public String imageName;
    public int fromLevel;
    public boolean isLocked;
    /**
     * Adapters leave hidden items out of the list unless the user owns them.
     */
    public boolean isHidden;
    public String color;

    public Footwear(String name, int price, String imageName, int fromLevel, boolean isLocked, boolean isHidden, String color) {
        this.name = name;
        this.price = price;
        this.imageName = imageName;
        this.fromLevel = fromLevel;
        this.isLocked = isLocked;
        this.isHidden = isHidden;
        this.color = color;
    }

    public int getImageResourceId(Context context)
    {
        int id = -1;
        try {
            id = context.getResources().getIdentifier(this.imageName, "drawable", context.getPackageName());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return id;
    }
}

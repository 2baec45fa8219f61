/*
 * Holds one shop hat's display and sale data and turns its image name into a drawable resource id
 * in the app package, logging any lookup exception to Crashlytics.
 */
package tep.android.unity.models.shop;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Hat {
    public String name;
    public int price;
    public String imageName;
    public int fromLevel;
    public boolean isLocked;
    public boolean isHidden;
    public String color;

    public Hat(String name, int price, String imageName, int fromLevel, boolean isLocked, boolean isHidden, String color) {
        this.name = name;
        this.price = price;
        this.imageName = imageName;
        this.fromLevel = fromLevel;
        this.isLocked = isLocked;
        this.isHidden = isHidden;
        this.color = color;
    }

    public int getImageResourceId(Context context){
        // Stays -1 only when the lookup throws; a name with no matching drawable gets Android's
        // own result of 0 instead.
        int imageResourceId = -1;
        try{
            imageResourceId = context.getResources().getIdentifier(this.imageName, "drawable", context.getPackageName());
        }
        catch (Exception ex){
            Crashlytics.logException(ex);
        }
        return imageResourceId;
    }
}

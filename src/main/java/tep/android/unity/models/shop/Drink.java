/*
 * Plain data holder for one shop drink: its price in points, the health it restores to the pet,
 * and its drawable. The constructor takes health before price, unlike Background.
 */
package tep.android.unity.models.shop;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Drink {

    public String name;
    public int price;
    public String imageName;
    public int fromLevel;
    public boolean isLocked;
    public boolean isHidden;
    public String color;
    public int health;

    public Drink(String name, int health, int price, String imageName, int fromLevel, boolean isLocked, boolean isHidden, String color) {
        this.name = name;
        this.health = health;
        this.price = price;
        this.imageName = imageName;
        this.fromLevel = fromLevel;
        this.isLocked = isLocked;
        this.isHidden = isHidden;
        this.color = color;
    }

    /**
     * Looks up imageName as is, with no suffix, so "energy_shot" resolves the drawable
     * "energy_shot". getIdentifier yields 0 when it is missing, and -1 is returned only after a
     * logged exception.
     */
    public int getImageResourceId(Context context) {
        int imageResource = -1;
        try {
            imageResource = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return imageResource;
    }

}

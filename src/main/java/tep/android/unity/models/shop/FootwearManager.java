/*
 * Holds the fixed footwear catalogue in one static array. getmInstance creates a single instance
 * on first use, and getFootwears returns that same array, so FootwearAdapter's changes to price
 * and isHidden stay visible to later callers.
 */
package tep.android.unity.models.shop;

/**
 * Footwear items
 */
public class FootwearManager {

    private static FootwearManager mInstance;

    /**
     * pirateboot is marked hidden, so it shows only once owned. The "undress" entry costs nothing
     * and removes the shoes.
     */
    private static Footwear[] footwears = {
            new Footwear("", 300, "boot_col04", 0, false, false, null),
            new Footwear("", 500, "boot_col05", 0, false, false, null),
            new Footwear("", 600, "boot_col06", 0, false, false, null),
            new Footwear("", 300, "boot_col07", 0, false, false, null),
            new Footwear("", 350, "spaceboot", 0, false, false, null),
            new Footwear("", 0, "pirateboot", 0, false, true, null),
            new Footwear("undress", 0, "boot_undress", 0, false, false, null)
    };

    public static FootwearManager getmInstance() {
        if (mInstance == null) {
            mInstance = new FootwearManager();
        }
        return mInstance;
    }

    public Footwear[] getFootwears() {
        return footwears;
    }
}

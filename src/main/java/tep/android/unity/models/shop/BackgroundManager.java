/*
 * Holds the fixed catalogue of shop backgrounds in a static array behind a lazily created
 * singleton. Every caller of getBackgrounds gets the same array and the same Background objects,
 * so a change one reader makes to an entry is seen by all.
 */
package tep.android.unity.models.shop;

public class BackgroundManager {
    private static BackgroundManager mInstance;
    /**
     * A price of 0 marks a free entry, which the adapter shows as purchased. PirateBay is the only
     * hidden entry and is listed only once the user owns it.
     */
    private static Background[] backgrounds = {
            new Background("Cloudy", 0, "cloudy", 0, false, false,null),
            new Background("Flower Power", 0, "flower", 0, false, false, null),
            new Background("Seattle", 1000, "seattle", 0, false, false, null),
            new Background("TurtleLand", 1000, "turtleland", 0, false, false, null),
            new Background("Universe", 1500, "universe", 0, false, false, null),
            new Background("Urban", 500, "urban", 0, false, false, null),
            new Background("Zenland", 500, "zenland", 0, false, false, null),
            new Background("PirateBay", 0, "piratebay", 0, false, true, null),

    };

    public static BackgroundManager getmInstance(){
        if(mInstance == null){
            mInstance = new BackgroundManager();
        }
        return mInstance;
    }

    public Background[] getBackgrounds(){
        return backgrounds;
    }
}

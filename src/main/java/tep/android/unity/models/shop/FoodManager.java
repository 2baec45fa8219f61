/*
 * Holds the fixed food catalogue in one static array. getInstance creates a single instance on
 * first use, and getFoods returns that same array to every caller, so any change a caller makes to
 * an entry is seen everywhere.
 */
package tep.android.unity.models.shop;

/**
 * Food, Drink items
 */
public class FoodManager {

    private static FoodManager mInstance;

    private static Food[] foodArray = {
            new Food("Twinapple", 40, 80, "twinapple", 0, false, false, ""),
            new Food("Grass salad", 10, 15, "grass_salad", 0, false, false, ""),
            new Food("Sunsicle", 20, 40, "sunshine_popsicle", 0, false, false, ""),
            new Food("Rose petal soup", 30, 60, "rose_petal_soup", 0, false, false, ""),
            new Food("Acacia puree", 20, 30, "stick_stack", 0, false, false, ""),
            new Food("Antidote", 10, 50, "antidote", 0, false, false, "#ffcc03"),
            new Food("GreenDrop", 10, 100, "greendrop", 0, false, false, "#8ebaae"),
            new Food("PurpleDrop", 10, 100, "purpledrop", 0, false, false, "#b3a0c1")
    };

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static FoodManager getInstance() {
        if (mInstance == null) {
            mInstance = new FoodManager();
        }
        return mInstance;
    }

    public Food[] getFoods() {
        return foodArray;
    }
}

/*
 * Holds the fixed drink catalogue in a static array behind a lazily created singleton. getDrinks
 * returns that same array each time, and DrinkAdapter shows it in order.
 */
package tep.android.unity.models.shop;

public class DrinkManager {
    private static DrinkManager mInstance;
    /**
     * Arguments run name, health, price: "Fuzzy buzz" restores 30 health and costs 60 points.
     */
    private static Drink[] drinkArray = {
            new Drink("Fuzzy buzz", 30, 60, "fizzy_buzz", 0, false, false, null),
            new Drink("Choco magic", 20, 40, "choco_magic", 0, false, false, null),
            new Drink("Energy shot", 60, 130, "energy_shot", 0, false, false, null),
            new Drink("Floral tea", 40, 80, "flora_tea", 0, false, false, null),
            new Drink("Berry coctail", 10, 20, "berry_coctail", 0, false, false, null),
            new Drink("Fresh water", 10, 15, "fresh_water", 0, false, false, null)
    };
    public static DrinkManager getInstance(){
        if(mInstance == null){
            mInstance = new DrinkManager();
        }
        return mInstance;
    }

    public Drink[] getDrinks(){
        return drinkArray;
    }
}

package tep.android.unity.utils;

import java.util.Random;

/**
 * Suggests a name for a new pet.
 */
public class GiraffeNameGenerator {

    private static final String[] NAMES = {
            "Stretch", "Spotty", "Noodle", "Twiga", "Acacia", "Longneck", "Patches", "Sunny",
            "Toffee", "Ziggy", "Marble", "Peanut", "Biscuit", "Savanna", "Skye", "Lulu"
    };

    private static final Random RANDOM = new Random();

    /**
     * @return One name picked at random from a fixed list
     */
    public static String getRandomGiraffeName() {
        // nextInt(16) gives 0 to 15, always a valid index; the same name can come twice.
        return NAMES[RANDOM.nextInt(NAMES.length)];
    }
}

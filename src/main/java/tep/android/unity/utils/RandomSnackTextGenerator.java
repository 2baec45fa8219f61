package tep.android.unity.utils;

import java.util.Random;

/**
 * Random cheerful texts for the shop's snackbars. Food and drink texts are followed by
 * " - petname" at the callers, so they read as the pet speaking.
 */
public class RandomSnackTextGenerator {

    private static final Random RANDOM = new Random();

    private static final String[] FOOD_DRINK_TEXTS = {
            "Yummy!", "That was delicious!", "Thanks, I feel much better!", "More please!", "Nom nom nom!"
    };

    private static final String[] FOOTWEAR_TEXTS = {
            "These fit perfectly!", "Ready to run!", "Look at my new shoes!", "So comfy!"
    };

    private static final String[] HAT_TEXTS = {
            "What a nice hat!", "I look great!", "Do you like my new hat?", "Stylish!"
    };

    /**
     * Each text holds one %s for the name; a text without it would drop the name silently, as
     * extra format arguments are ignored.
     */
    private static final String[] BACKGROUND_TEXTS = {
            "Welcome to %s!", "%s looks lovely!", "I like it here in %s!"
    };

    private static String pick(String[] texts) {
        // Each list must be non-empty; nextInt(0) throws IllegalArgumentException.
        return texts[RANDOM.nextInt(texts.length)];
    }

    /**
     * @param backgroundName Display name of the background just set
     * @return A text that names the background
     */
    public static String getRandomBackgroundText(String backgroundName) {
        // The name is an argument, not the pattern, so a "%" inside it is printed as is.
        return String.format(pick(BACKGROUND_TEXTS), backgroundName);
    }

    public static String getRandomFoodDrinkText() {
        return pick(FOOD_DRINK_TEXTS);
    }

    public static String getRandomFootwearText() {
        return pick(FOOTWEAR_TEXTS);
    }

    public static String getRandomHatText() {
        return pick(HAT_TEXTS);
    }
}

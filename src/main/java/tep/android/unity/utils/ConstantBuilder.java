package tep.android.unity.utils;

/**
 * Display texts for values the app keeps as flags and numbers.
 */
public class ConstantBuilder {

    /**
     * Text shown beside the audio coach toggle.
     * @param isAudioOn Is audio coach ON?
     * @return "Audio coach on" or "Audio coach off"
     */
    public static String getAudioTextByIsAudioOn(boolean isAudioOn) {
        return isAudioOn ? "Audio coach on" : "Audio coach off";
    }

    /**
     * Name of a built-in exercise type, as the summary screen labels it.
     * @param type 1 running, 2 walking, 3 cycling
     * @return The type's name, or an empty string for any other type
     */
    public static String getExerciseTypeByInteger(int type) {
        // The numbering matches the exercise icons in ImageChooser, where 1 to 3 have their own
        // icon.
        switch (type) {
            case 1:
                return "Running";
            case 2:
                return "Walking";
            case 3:
                return "Cycling";
            default:
                // Zero and any other number give an empty label, not an error.
                return "";
        }
    }
}

/*
 * Builds the six summary rows from strings the caller has already formatted. They come in a fixed
 * order: Distance, Duration, Avg. Pace, Calorie, Avg. Speed, Points. Their type codes 1 to 6 give
 * each row its matching ExerciseAfter icon.
 */
package tep.android.unity.models.exercise_after;

import java.util.ArrayList;
import java.util.List;

public class ExerciseAfterManager {

    /**
     * Static list that each call replaces; a list returned earlier keeps its contents.
     */
    private static List<ExerciseAfter> mExerciseAfter;

    /**
     * Returns a raw List of ExerciseAfter; the strings are stored as given, with no formatting or
     * null checks.
     */
    public static List getExerciseAfterData(String distance, String duration, String avgPace, String calories, String speed, String points) {

        mExerciseAfter = new ArrayList<>();

        ExerciseAfter ea = new ExerciseAfter();
        ea.setmTitle("Distance");
        ea.setmDescription(distance);
        ea.setmType((byte) 1);
        mExerciseAfter.add(ea);

        ea = new ExerciseAfter();
        ea.setmTitle("Duration");
        ea.setmDescription(duration);
        ea.setmType((byte) 2);
        mExerciseAfter.add(ea);

        ea = new ExerciseAfter();
        ea.setmTitle("Avg. Pace");
        ea.setmDescription(avgPace);
        ea.setmType((byte) 3);
        mExerciseAfter.add(ea);

        ea = new ExerciseAfter();
        ea.setmTitle("Calorie");
        ea.setmDescription(calories);
        ea.setmType((byte) 4);
        mExerciseAfter.add(ea);

        ea = new ExerciseAfter();
        ea.setmTitle("Avg. Speed");
        ea.setmDescription(speed);
        ea.setmType((byte) 5);
        mExerciseAfter.add(ea);

        ea = new ExerciseAfter();
        ea.setmTitle("Points");
        ea.setmDescription(points);
        ea.setmType((byte) 6);
        mExerciseAfter.add(ea);

        return mExerciseAfter;
    }
}

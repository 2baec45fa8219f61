package tep.android.unity.service;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.models.Exercise;

/**
 * Exercise operations keyed by the user's email, which serves as the user id here.
 */
public interface ExerciseService extends EntityService<Exercise> {

    /**
     * Get steps taken by today
     * @param email user id
     * @return steps number
     */
    int getStepsByToday(String email) throws ExecutionException, InterruptedException;

    /**
     * Get all exercises of given user
     * @param email user id
     * @return List of exercises
     */
    List<Exercise> getAllByUserId(String email) throws ExecutionException, InterruptedException;

    /**
     * Pulls remote exercises into the local store for the user last saved in preferences.
     */
    void pull(Context context) throws ExecutionException, InterruptedException;
}

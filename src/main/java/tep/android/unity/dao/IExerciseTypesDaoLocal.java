package tep.android.unity.dao;

import java.util.concurrent.ExecutionException;

import tep.android.unity.models.Exercise_types;

/**
 * Local Exercise_types access that adds one pull scoped by a user id.
 */
public interface IExerciseTypesDaoLocal extends IEntityDaoLocal<Exercise_types> {
    void pull(String userId) throws ExecutionException, InterruptedException;
}

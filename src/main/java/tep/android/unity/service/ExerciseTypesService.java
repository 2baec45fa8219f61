/*
 * Adds to the generic entity contract a pull that takes a Context, from which the implementation
 * reads the last user's email.
 */
package tep.android.unity.service;

import android.content.Context;

import java.util.concurrent.ExecutionException;

import tep.android.unity.models.Exercise_types;

public interface ExerciseTypesService extends EntityService<Exercise_types> {
    void pull(Context context) throws ExecutionException, InterruptedException;
}

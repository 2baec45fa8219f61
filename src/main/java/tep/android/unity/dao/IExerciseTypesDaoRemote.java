package tep.android.unity.dao;

import tep.android.unity.models.Exercise_types;

/**
 * Remote Exercise_types access limited to the generic remote operations.
 */
public interface IExerciseTypesDaoRemote extends IEntityDaoRemote<Exercise_types> {}

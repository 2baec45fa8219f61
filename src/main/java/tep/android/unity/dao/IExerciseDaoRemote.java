package tep.android.unity.dao;

import tep.android.unity.models.Exercise;

/**
 * Remote Exercise access using only the generic IEntityDaoRemote operations.
 */
public interface IExerciseDaoRemote extends IEntityDaoRemote<Exercise> {}

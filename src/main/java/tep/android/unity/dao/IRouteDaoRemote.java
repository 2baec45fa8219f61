package tep.android.unity.dao;

import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.models.Route;

/**
 * Remote Route access that adds the same exercise-and-user query the local route interface
 * declares.
 */
public interface IRouteDaoRemote extends IEntityDaoRemote<Route> {
    List<Route> getAllByExercise(String exerciseId, String userId) throws ExecutionException, InterruptedException;
}

package tep.android.unity.dao;

import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.models.Route;

/**
 * Local Route access that adds a query by exercise and user id, and addLocalRoutes, which takes a
 * whole list of routes in one call.
 */
public interface IRouteDaoLocal  extends IEntityDaoLocal<Route>{
    List<Route> getAllByExercise(String exerciseId, String userId) throws ExecutionException, InterruptedException;
    void addLocalRoutes(List<Route> rs) throws ExecutionException, InterruptedException;
}

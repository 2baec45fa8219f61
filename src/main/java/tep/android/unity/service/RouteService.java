/*
 * Extends the entity contract for routes with queries filtered by both exercise ID and user ID, on
 * local or remote storage, and a batch local insert of route points.
 */
package tep.android.unity.service;

import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.models.Route;

public interface RouteService extends EntityService<Route> {

    List<Route> getAllByExerciseLocal(String exerciseID, String userID) throws ExecutionException, InterruptedException;
    List<Route> getAllByExerciseRemote(String exerciseID, String userID) throws ExecutionException, InterruptedException;

    void insertAllLocal(List<Route> route_points) throws ExecutionException, InterruptedException;
}

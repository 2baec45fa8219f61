/*
 * Queries Route rows on the server table, filtering by exercise and user together. Inserts,
 * updates, deletes and the other lookups in this class do not reach the server.
 */
package tep.android.unity.dao.tep.android.unity.dao.remote;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushFailedException;

import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IRouteDaoRemote;
import tep.android.unity.models.Route;

public class RouteDaoRemote implements IRouteDaoRemote {

    private MobileServiceClient mClient;
    /**
     * Table handle taken from the client in the constructor, so the client must not be null when
     * the object is built.
     */
    private MobileServiceTable<Route> mRouteTable;

    public RouteDaoRemote(MobileServiceClient client) {
        this.mClient = client;
        this.mRouteTable = mClient.getTable(Route.class);
    }

    @Override
    public List<Route> getAllByExercise(String exerciseId, String userId) throws ExecutionException, InterruptedException {
        // Both conditions must hold, so a route is returned only when its exerciseid and its
        // userid both match; the blocking get() yields the server's list, which may be empty and
        // is returned as is.
        return mRouteTable.where().field("exerciseid").eq(exerciseId).and().field("userid").eq(userId).execute().get();
    }

    @Override
    public String insert(Route entity) throws ExecutionException, InterruptedException, MobileServicePushFailedException {
        return null;
    }

    @Override
    public void delete(Route entity) {

    }

    @Override
    public void update(Route entity) throws ExecutionException, InterruptedException {

    }

    @Override
    public List<Route> getAll() {
        return null;
    }

    @Override
    public Route getById(String id) throws ExecutionException, InterruptedException {
        return null;
    }
}

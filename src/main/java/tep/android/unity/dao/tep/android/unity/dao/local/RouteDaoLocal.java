/*
 * Stores and reads route points through the client's offline sync table. Inserts and deletes wait
 * for the local store. getAllByExercise filters the local rows by exercise and user, and
 * addLocalRoutes inserts a batch one point at a time.
 */
package tep.android.unity.dao.tep.android.unity.dao.local;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;

import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IRouteDaoLocal;
import tep.android.unity.models.Route;

/**
 * Local DAO for route points, backed by the offline sync table; points belong to an exercise
 * ("exerciseid") of a user ("userid").
 */
public class RouteDaoLocal implements IRouteDaoLocal {

    private MobileServiceSyncTable<Route> mRouteSyncTable;
    private MobileServiceClient mClient;

    public RouteDaoLocal(MobileServiceClient mClient) {
        this.mClient = mClient;
        this.mRouteSyncTable = mClient.getSyncTable(Route.class);
    }

    @Override
    public String insert(Route entity) throws ExecutionException, InterruptedException {
        // The returned ID is read from the entity after the insert completes.
        mRouteSyncTable.insert(entity).get();
        return entity.getID();
    }

    @Override
    public void delete(Route entity) throws ExecutionException, InterruptedException {
        mRouteSyncTable.delete(entity).get();
    }

    @Override
    public void update(Route entity) throws ExecutionException, InterruptedException {

    }

    @Override
    public MobileServiceList<Route> getAll() {
        return null;
    }

    @Override
    public Route getById(String id) throws ExecutionException, InterruptedException {
        return null;
    }

    @Override
    public void pullTable(String tableName) throws ExecutionException, InterruptedException {

    }

    @Override
    public List<Route> getAllByExercise(String exerciseId, String userId) throws ExecutionException, InterruptedException {
        // Both fields must match, so points under the same exercise id but another user are left
        // out. Because it runs on the local table, it sees only rows already in the local store.
        Query query = mClient.getTable(Route.class).where().field("exerciseid").eq(exerciseId).and().field("userid").eq(userId);
        return mRouteSyncTable.read(query).get();
    }

    @Override
    public void addLocalRoutes(List<Route> rs) throws ExecutionException, InterruptedException {
        // Each insert finishes before the next starts. If one throws, earlier points stay stored
        // and later ones are not inserted. An empty list stores nothing.
        for (Route route : rs) {
            insert(route);
        }
    }
}

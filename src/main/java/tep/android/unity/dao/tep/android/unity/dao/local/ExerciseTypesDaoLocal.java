/*
 * Reads exercise types through the client's offline sync table. getById looks up one type in the
 * local store, and pull copies the whole table from the server, blocking until it is done.
 */
package tep.android.unity.dao.tep.android.unity.dao.local;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;

import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IExerciseTypesDaoLocal;
import tep.android.unity.models.Exercise_types;

/**
 * Local DAO for the exercise types, which are shared by all users.
 */
public class ExerciseTypesDaoLocal implements IExerciseTypesDaoLocal {

    private MobileServiceSyncTable<Exercise_types> mExerciseTypesSyncTable;
    private MobileServiceClient mClient;

    /**
     * The sync table comes from the client. It relies on the client's sync context, which
     * DatabaseDaoLocal.create initializes.
     */
    public ExerciseTypesDaoLocal(MobileServiceClient mClient) {
        this.mClient = mClient;
        this.mExerciseTypesSyncTable = mClient.getSyncTable(Exercise_types.class);
    }

    @Override
    public String insert(Exercise_types entity) throws ExecutionException, InterruptedException {
        return null;
    }

    @Override
    public void delete(Exercise_types entity) throws ExecutionException, InterruptedException {

    }

    @Override
    public void update(Exercise_types entity) throws ExecutionException, InterruptedException {

    }

    @Override
    public MobileServiceList<Exercise_types> getAll() {
        return null;
    }

    @Override
    public Exercise_types getById(String id) throws ExecutionException, InterruptedException {
        // The query is built on the remote table but run on the local one, so a type is found only
        // after a pull has stored it.
        Query query = mClient.getTable(Exercise_types.class).where().field("id").eq(id);
        MobileServiceList<Exercise_types> result = mExerciseTypesSyncTable.read(query).get();
        // Returns the first match or null. get() waits for the read and rethrows any failure as
        // ExecutionException.
        return (result != null && !result.isEmpty()) ? result.get(0) : null;
    }

    @Override
    public void pullTable(String tableName) throws ExecutionException, InterruptedException {

    }

    @Override
    public void pull(String userId) throws ExecutionException, InterruptedException {
        // The types belong to no user, so every row is pulled.
        mExerciseTypesSyncTable.pull(mClient.getTable(Exercise_types.class).where()).get();
    }
}

/*
 * Stores and reads a user's Settings row in the client's offline sync store, and blocks on each
 * future so results or checked exceptions come back directly. Settings are found by their userid
 * column, using the same pattern as for users: build a query from the remote table, then read it
 * from the local sync table and keep the first match.
 */
package tep.android.unity.dao.tep.android.unity.dao.local;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;

import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IUserSettingsDaoLocal;
import tep.android.unity.models.Settings;

/**
 * Local DAO for user settings, backed by the offline sync table; one row per user by "userid".
 */
public class UserSettingsDaoLocal implements IUserSettingsDaoLocal {

    private MobileServiceSyncTable<Settings> mSettingsSyncTable;
    private MobileServiceClient mClient;

    public UserSettingsDaoLocal(MobileServiceClient mClient) {
        this.mClient = mClient;
        // The sync table is taken once and shared by the insert, update and lookup below.
        this.mSettingsSyncTable = mClient.getSyncTable(Settings.class);
    }

    @Override
    public String insert(Settings entity) throws ExecutionException, InterruptedException {
        mSettingsSyncTable.insert(entity).get();
        // The id comes from the entity passed in, not from one read back from the store.
        return entity.getID();
    }

    @Override
    public void delete(Settings entity) throws ExecutionException, InterruptedException {

    }

    @Override
    public void update(Settings entity) throws ExecutionException, InterruptedException {
        // Blocks until the local update is written; a failure arrives as ExecutionException.
        mSettingsSyncTable.update(entity).get();
    }

    @Override
    public MobileServiceList<Settings> getAll() {
        return null;
    }

    @Override
    public Settings getById(String id) throws ExecutionException, InterruptedException {
        return null;
    }

    @Override
    public Settings getByUserId(String userId) throws ExecutionException, InterruptedException {
        // The remote table only builds the query; it runs against the local sync table, so the
        // lookup works from the device store.
        Query query = mClient.getTable(Settings.class).where().field("userid").eq(userId);
        MobileServiceList<Settings> result = mSettingsSyncTable.read(query).get();
        // If several rows share a userid, only the first is returned; no row gives null.
        return (result != null && !result.isEmpty()) ? result.get(0) : null;
    }

    @Override
    public void pullTable(String userId) throws ExecutionException, InterruptedException {

    }
}

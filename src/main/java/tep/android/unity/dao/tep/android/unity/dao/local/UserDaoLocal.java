/*
 * Reads and writes User rows in the client's offline sync store, and blocks on each returned
 * future so callers get plain results or checked exceptions. Lookups by id and by Google, Facebook
 * or Microsoft id all go through one helper that builds an equality query and keeps the first
 * match. The pull methods bring one user's row from the backend into the local store.
 */
package tep.android.unity.dao.tep.android.unity.dao.local;

import com.crashlytics.android.Crashlytics;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;

import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IUserDaoLocal;
import tep.android.unity.models.User;

/**
 * Local DAO for users, backed by the offline sync table. Users are keyed by their email in "id".
 */
public class UserDaoLocal implements IUserDaoLocal {

    /**
     * Every read and write in this class goes through this local table, so results reflect what is
     * on the device until a pull refreshes it.
     */
    private MobileServiceSyncTable<User> mUserSyncTable;
    private MobileServiceClient mClient;

    public UserDaoLocal(MobileServiceClient mClient) {
        this.mClient = mClient;
        // The sync table is taken once here and reused by every method; the client is kept as well
        // because queries are built from its table.
        this.mUserSyncTable = mClient.getSyncTable(User.class);
    }

    /**
     * First local user whose field equals the value, or null.
     */
    private User getFirstBy(String field, String value) throws ExecutionException, InterruptedException {
        // The remote table only supplies the query builder; the query runs against the sync table
        // on the next line, so the lookup reads the local store.
        Query query = mClient.getTable(User.class).where().field(field).eq(value);
        MobileServiceList<User> result = mUserSyncTable.read(query).get();
        // An empty or null result gives null rather than an exception, so an unknown Google id
        // yields null.
        return (result != null && !result.isEmpty()) ? result.get(0) : null;
    }

    @Override
    public String insert(User entity) throws ExecutionException, InterruptedException {
        // get() blocks until the local insert finishes; a failure in the store comes back as
        // ExecutionException.
        mUserSyncTable.insert(entity).get();
        // The returned id is read from the entity passed in, not from the stored row.
        return entity.getID();
    }

    @Override
    public void delete(User entity) throws ExecutionException, InterruptedException {
        // This only changes the local store; like update, it reaches the backend when pending
        // operations are sent.
        mUserSyncTable.delete(entity).get();
    }

    @Override
    public void update(User entity) throws ExecutionException, InterruptedException {
        mUserSyncTable.update(entity).get();
    }

    @Override
    public MobileServiceList<User> getAll() {
        try {
            // Unlike the other methods, failures here are not thrown: they are logged to
            // Crashlytics and null is returned, so callers must check for null as well as for an
            // empty list.
            return mUserSyncTable.read(null).get();
        } catch (InterruptedException | ExecutionException e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    @Override
    public User getById(String id) throws ExecutionException, InterruptedException {
        return getFirstBy("id", id);
    }

    @Override
    public User getByGoogleId(String googleId) throws ExecutionException, InterruptedException {
        return getFirstBy("googleid", googleId);
    }

    @Override
    public User getByFacebookId(String facebookId) throws ExecutionException, InterruptedException {
        return getFirstBy("facebookid", facebookId);
    }

    @Override
    public User getByMicrosoftId(String microsoftId) throws ExecutionException, InterruptedException {
        return getFirstBy("microsoftid", microsoftId);
    }

    /**
     * The Google lookup runs first, and the Facebook one only when it finds nobody; for example
     * (null, "f-1") does a single read, by Facebook id.
     */
    @Override
    public boolean isUserSyncedLocal(String googleId, String facebookId) throws ExecutionException, InterruptedException {
        // A missing id matches nobody.
        return (googleId != null && getByGoogleId(googleId) != null)
                || (facebookId != null && getByFacebookId(facebookId) != null);
    }

    /**
     * Only the row whose id equals userId is fetched, and get() blocks until the pull has
     * finished.
     */
    @Override
    public void pull(String userId) throws ExecutionException, InterruptedException {
        // Pending local changes are pushed first by the pull itself.
        mUserSyncTable.pull(mClient.getTable(User.class).where().field("id").eq(userId)).get();
    }

    @Override
    public void pullTable(String userId) throws ExecutionException, InterruptedException {
        // A table pull for users is just the single-row pull for that user.
        pull(userId);
    }
}

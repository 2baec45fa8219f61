/*
 * Reads and writes UserShopItem rows through the client's offline sync table, so every read is
 * served from the local store, and pullTable is what brings one user's server rows into it. Each
 * call blocks on the returned future with get(), so task failures reach the caller as
 * ExecutionException. Queries are built from the client's remote table handle but are run against
 * the sync table.
 */
package tep.android.unity.dao.tep.android.unity.dao.local;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IUserShopItemDaoLocal;
import tep.android.unity.models.UserShopItem;

public class UserShopItemDaoLocal implements IUserShopItemDaoLocal {

    /**
     * Local offline table, created once in the constructor and used by every operation that
     * touches data.
     */
    private MobileServiceSyncTable<UserShopItem> mUserShopItemSyncTable;
    private MobileServiceClient mClient;
    /**
     * Holds the query from the latest getAllByUser call; it is rebuilt on each call, so no other
     * method relies on it.
     */
    private ExecutableQuery<UserShopItem> mPullAllByUserQuery;

    public UserShopItemDaoLocal(MobileServiceClient mClient) {
        this.mClient = mClient;
        this.mUserShopItemSyncTable = mClient.getSyncTable(UserShopItem.class);
    }


    @Override
    public String insert(UserShopItem entity) throws ExecutionException, InterruptedException {
        mUserShopItemSyncTable.insert(entity).get();
        return entity.getID();
    }

    @Override
    public void delete(UserShopItem entity) throws ExecutionException, InterruptedException {

    }

    @Override
    public void update(UserShopItem entity) throws ExecutionException, InterruptedException {

    }

    @Override
    public MobileServiceList<UserShopItem> getAll() {
        return null;
    }

    @Override
    public UserShopItem getById(String id) throws ExecutionException, InterruptedException {
        // Gives the first local match, or null when the local store has no row with that id, for
        // example before any pull.
        Query pullAllByIdQuery = mClient.getTable(UserShopItem.class).where().field("id").eq(id);
        MobileServiceList<UserShopItem> result = mUserShopItemSyncTable.read(pullAllByIdQuery).get();
        return (result != null && !result.isEmpty()) ? result.get(0) : null;
    }

    @Override
    public void pullTable(String userId) throws ExecutionException, InterruptedException {
        Query pullQuery = mClient.getTable(UserShopItem.class).where().field("userid").eq(userId);
        // Waits for the pull to finish, so a getAllByUser call made afterwards sees this user's
        // server rows.
        mUserShopItemSyncTable.pull(pullQuery).get();
    }

    @Override
    public HashMap<String, String> getAllByUser(String userId) throws ExecutionException, InterruptedException {
        this.mPullAllByUserQuery = mClient.getTable(UserShopItem.class).where().field("userid").eq(userId);
        MobileServiceList<UserShopItem> result = mUserShopItemSyncTable.read(mPullAllByUserQuery).get();
        HashMap<String, String> returnMap = new HashMap<>();
        for (UserShopItem userShopItem : result) {
            // Keys are upper-cased shop item IDs, so 'abc1' and 'ABC1' fall into one key 'ABC1'
            // and the later row wins; each value is the owning user ID.
            returnMap.put(userShopItem.getShopItemID().toUpperCase(), userShopItem.getUserID());
        }
        return returnMap;
    }
}

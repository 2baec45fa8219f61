/*
 * Implements the remote data-access contract for UserShopItem with no client or table, so no
 * method reaches the server: insert, getAll and getById return null, and delete and update do
 * nothing.
 */
package tep.android.unity.dao.tep.android.unity.dao.remote;

import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushFailedException;

import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IUserShopItemDaoRemote;
import tep.android.unity.models.UserShopItem;

public class UserShopItemDaoRemote implements IUserShopItemDaoRemote {
    @Override
    public String insert(UserShopItem entity) throws ExecutionException, InterruptedException, MobileServicePushFailedException {
        return null;
    }

    @Override
    public void delete(UserShopItem entity) {

    }

    @Override
    public void update(UserShopItem entity) throws ExecutionException, InterruptedException {

    }

    @Override
    public List<UserShopItem> getAll() {
        return null;
    }

    @Override
    public UserShopItem getById(String id) throws ExecutionException, InterruptedException {
        return null;
    }
}

package tep.android.unity.dao;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import tep.android.unity.models.UserShopItem;

/**
 * Local UserShopItem access that adds a per-user query returning a String-to-String HashMap
 * instead of a list of items.
 */
public interface IUserShopItemDaoLocal extends IEntityDaoLocal<UserShopItem> {
    HashMap<String,String> getAllByUser(String userId) throws ExecutionException, InterruptedException;
}

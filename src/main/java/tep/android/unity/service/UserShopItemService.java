/*
 * Shop item contract that adds a per-user lookup returning a string-to-string map and a pull that
 * takes a Context.
 */
package tep.android.unity.service;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import tep.android.unity.models.UserShopItem;

public interface UserShopItemService extends EntityService<UserShopItem> {

    HashMap<String, String> getAllByUserId(String user_id) throws ExecutionException, InterruptedException;

    void pull(Context context) throws ExecutionException, InterruptedException;
}

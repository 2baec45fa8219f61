package tep.android.unity.dao;

import tep.android.unity.models.UserShopItem;

/**
 * Remote UserShopItem access using only the generic remote operations.
 */
public interface IUserShopItemDaoRemote extends IEntityDaoRemote<UserShopItem> {}

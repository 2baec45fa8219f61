package tep.android.unity.dao;

import java.util.concurrent.ExecutionException;

import tep.android.unity.models.Settings;

/**
 * Local Settings access that adds a lookup of the settings for one user id.
 */
public interface IUserSettingsDaoLocal extends IEntityDaoLocal<Settings> {
    Settings getByUserId(String userId) throws ExecutionException, InterruptedException;
}

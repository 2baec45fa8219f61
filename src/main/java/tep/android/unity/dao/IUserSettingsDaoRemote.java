package tep.android.unity.dao;

import java.util.concurrent.ExecutionException;

import tep.android.unity.models.Settings;

/**
 * Remote Settings access that adds the same per-user lookup as the local settings interface.
 */
public interface IUserSettingsDaoRemote extends IEntityDaoRemote<Settings> {
    Settings getByUserId(String User_id) throws ExecutionException, InterruptedException;
}

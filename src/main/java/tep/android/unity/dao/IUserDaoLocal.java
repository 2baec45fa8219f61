package tep.android.unity.dao;

import java.util.concurrent.ExecutionException;

import tep.android.unity.models.User;

/**
 * Local User access that adds lookups by Google, Facebook and Microsoft id, a boolean check taking
 * a Google and a Facebook id, and a pull scoped by user id; each may throw ExecutionException or
 * InterruptedException.
 */
public interface IUserDaoLocal extends IEntityDaoLocal<User> {
    User getByGoogleId(String googleId) throws ExecutionException, InterruptedException;
    User getByFacebookId(String facebookId) throws ExecutionException, InterruptedException;
    User getByMicrosoftId(String microsoftId) throws ExecutionException, InterruptedException;
    boolean isUserSyncedLocal(String googleId, String facebookId) throws ExecutionException, InterruptedException;
    void pull(String userId) throws ExecutionException, InterruptedException;
}

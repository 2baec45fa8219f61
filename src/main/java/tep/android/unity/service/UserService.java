package tep.android.unity.service;

import android.content.Context;

import java.util.concurrent.ExecutionException;

import tep.android.unity.models.User;

/**
 * User operations, including lookups by each external sign-in provider's id, both remote and
 * local.
 */
public interface UserService extends EntityService<User> {

    //region Remote DB Specific Operations

    /**
     * Get an entity by googleID.
     */
    User getByGoogleIDRemoteAsync(String id) throws ExecutionException, InterruptedException;

    /**
     * Get an entity by microsoftID.
     */
    User getByMicrosoftIDRemoteAsync(String id) throws ExecutionException, InterruptedException;

    /**
     * Get an entity by facebookID.
     */
    User getByFacebookIDRemoteAsync(String id) throws ExecutionException, InterruptedException;

    //endregion


    // Custom Methods

    /**
     * Check if user already registered. (Local)
     */
    boolean isUserRegisteredWithEmal(String email) throws ExecutionException, InterruptedException;

    /**
     * Check if email address is already registered. (Remote)
     */
    boolean isEmailRegisteredAsync(String email) throws ExecutionException, InterruptedException;

    /**
     * check if a local user has the Google or Facebook id
     */
    boolean isUserSyncedLocal(String googleId, String facebookId) throws ExecutionException, InterruptedException;

    /**
     * pull user data from azure table to local database
     * @throws ExecutionException
     * @throws InterruptedException
     */
    void pull(Context context) throws ExecutionException, InterruptedException;

    //region Reset Password
    boolean isTemporaryPasswordMatch(int code, String temporaryPassword);

    void resetPasswordAsync(String email, String temporaryPassword, String newPassword);

    /**
     * Remote credential check used alongside the reset flow.
     */
    boolean isUserRegisteredAsync(String email, String password);

    //endregion

    // region CRUD - Local DB

    /**
     * Get an entity by googleID.
     */
    User getByGoogleIDLocalAsync(String id) throws ExecutionException, InterruptedException;

    /**
     * Get an entity by microsoftID.
     */
    User getByMicrosoftIDLocalAsync(String id) throws ExecutionException, InterruptedException;

    /**
     * Get an entity by facebookID.
     */
    User getByFacebookIDLocalAsync(String id) throws ExecutionException, InterruptedException;
}

package tep.android.unity.dao;

import java.util.concurrent.ExecutionException;

import tep.android.unity.models.User;

/**
 * Remote User access that adds lookups by Google or Facebook id and boolean checks on an email
 * alone, an email with a password hash, or an email with an int temporary password; only some of
 * these declare ExecutionException and InterruptedException.
 */
public interface IUserDaoRemote extends IEntityDaoRemote<User> {
    boolean isTemporaryPasswordMatchByEmail(int temporaryPassword, String email);
    boolean isUserRegistered(String email, String passwordHash);
    User getByGoogleId(String googleId) throws ExecutionException, InterruptedException;
    User getByFacebookId(String facebookId) throws ExecutionException, InterruptedException;
    boolean isUserRegisteredWithEmal(String email) throws ExecutionException, InterruptedException;
    boolean isEmailRegistered(String email) throws ExecutionException, InterruptedException;
}

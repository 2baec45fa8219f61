package tep.android.unity.dao;

import java.util.concurrent.ExecutionException;

import tep.android.unity.models.TemporaryPassword;

/**
 * Standalone remote contract, not an IEntityDaoRemote, that either inserts a TemporaryPassword or
 * checks an int code against an email.
 */
public interface ITemporaryPasswordDaoRemote {
    void insertPassword(TemporaryPassword tempPassword) throws ExecutionException, InterruptedException;
    boolean isTempPasswordValid(int temporaryPassword, String email) throws ExecutionException, InterruptedException;
}

/*
 * Settings contract that adds lookups of a single Settings record by the user's email, on remote
 * or local storage.
 */
package tep.android.unity.service;

import java.util.concurrent.ExecutionException;

import tep.android.unity.models.Settings;

public interface UserSettingsService extends EntityService<Settings> {

    Settings getByUserIdRemote(String userEmail) throws ExecutionException, InterruptedException;
    Settings getByUserIdLocal(String userEmail) throws ExecutionException, InterruptedException;
}

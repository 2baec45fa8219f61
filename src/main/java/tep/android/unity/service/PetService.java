/*
 * Extends the entity contract with pet lookups by the user's email on remote or local storage,
 * plus a pull that takes no user argument.
 */
package tep.android.unity.service;

import java.util.concurrent.ExecutionException;

import tep.android.unity.models.Pet;

public interface PetService extends EntityService<Pet> {
    Pet getByUserIdRemoteAsync(String email) throws ExecutionException, InterruptedException;

    Pet getByUserIdLocalAsync(String email) throws ExecutionException, InterruptedException;

    void pull() throws ExecutionException, InterruptedException;
}

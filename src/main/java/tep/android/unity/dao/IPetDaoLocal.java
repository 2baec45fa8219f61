package tep.android.unity.dao;

import java.util.concurrent.ExecutionException;

import tep.android.unity.models.Pet;

/**
 * Local Pet access that adds a lookup by user id and a pull taking no user id.
 */
public interface IPetDaoLocal extends IEntityDaoLocal<Pet>{
    Pet getByUserId(String userId);
    void pull() throws ExecutionException, InterruptedException;
}

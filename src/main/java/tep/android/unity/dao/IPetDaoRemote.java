package tep.android.unity.dao;

import java.util.concurrent.ExecutionException;

import tep.android.unity.models.Pet;

/**
 * Remote Pet access that adds getByUser, which declares ExecutionException and
 * InterruptedException.
 */
public interface IPetDaoRemote extends IEntityDaoRemote<Pet> {
   Pet getByUser(String userId) throws ExecutionException, InterruptedException;
}

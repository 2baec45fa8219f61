package tep.android.unity.dao;

import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushFailedException;

import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.models.IEntity;

/**
 * Interface for remote data access layer.
 * <p></p>
 * @param  <T> Common type for objects which can be handled here.
 */
public interface IEntityDaoRemote<T extends IEntity> {

    /**
     * Updates the object T in the remote table.
     *
     * @param  object, contains T objects
     * @return      nothing
     * @throws ExecutionException, InterruptedException
     */
    void update(T object) throws ExecutionException, InterruptedException;

    /**
     * Inserts the object T in the remote table.
     *
     * @param  object, contains T objects
     * @return      id of inserted object
     * @throws ExecutionException, InterruptedException, MobileServicePushFailedException
     */
    String insert(T object) throws ExecutionException, InterruptedException, MobileServicePushFailedException;

    /**
     * Deletes the object T from remote table.
     *
     * @param  object, contains T objects
     * @return      nothing
     */
    void delete(T object);

    /**
     * Returns a list of T objects.
     *
     * @return      list of Ts
     */
    List<T> getAll();

    /**
     * Gets the object T from the table by id.
     *
     * @param objectId, id of entity
     * @return       T entity.
     * @throws ExecutionException, InterruptedException
     */
    T getById(String objectId) throws ExecutionException, InterruptedException;
}

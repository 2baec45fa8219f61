package tep.android.unity.dao;

import com.microsoft.windowsazure.mobileservices.MobileServiceList;

import java.util.concurrent.ExecutionException;

import tep.android.unity.models.IEntity;

/**
 * Interface for local data access layer.
 * <p></p>
 * @param  <T> Common type for objects which can be handled here.
 */
public interface IEntityDaoLocal<T extends IEntity> {

    /**
     * Updates the object T in the local table.
     *
     * @param  object, contains T objects
     * @return      nothing
     * @throws ExecutionException, InterruptedException
     */
    void update(T object) throws ExecutionException, InterruptedException;

    /**
     * Inserts the object T in the local table.
     *
     * @param  object, contains T objects
     * @return      id of inserted object
     * @throws ExecutionException, InterruptedException
     */
    String insert(T object) throws ExecutionException, InterruptedException;

    /**
     * Deletes the object T from local table.
     *
     * @param  object, contains T objects
     * @return      nothing
     * @throws ExecutionException, InterruptedException
     */
    void delete(T object) throws ExecutionException, InterruptedException;

    /**
     * Returns a list of T objects.
     *
     * @return      list of Ts
     */
    MobileServiceList<T> getAll();

    /**
     * Gets the object T from the table by id.
     *
     * @param id, id of entity
     * @return       T entity.
     * @throws ExecutionException, InterruptedException
     */
    T getById(String id) throws ExecutionException, InterruptedException;

    /**
     * Synchronizes local table and remote table.
     *
     * @param  userId id of the user whose rows are synchronized
     * @return nothing
     * @throws ExecutionException, InterruptedException
     */
    void pullTable(String userId) throws ExecutionException, InterruptedException;
}

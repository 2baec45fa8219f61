package tep.android.unity.service;

import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushFailedException;

import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.models.IEntity;

/**
 * Generic CRUD contract split into remote table operations and local store operations for one
 * entity type.
 */
public interface EntityService<T extends IEntity> {

    //region CRUD - Remote DB

    /**
     * Insert new entity.
     */
    String addRemoteAsync(T entity) throws ExecutionException, InterruptedException, MobileServicePushFailedException;

    /**
     * Delete an entity.
     */
    void removeRemoteAsync(T entity);

    /**
     * Update an entity.
     */
    void updateRemoteAsync(T entity) throws ExecutionException, InterruptedException;

    /**
     * Get all items.
     */
    List<T> getAllRemoteAsync();

    /**
     * Get Specific item
     */
    T getByIdRemoteAsync(String id) throws ExecutionException, InterruptedException;

    //endregion

    // region CRUD - Local DB

    /**
     * Insert new local entity.
     */
    String addLocalAsync(T entity) throws ExecutionException, InterruptedException;

    /**
     * delete an entity.
     */
    void removeLocalAsync(T entity) throws ExecutionException, InterruptedException;

    /**
     * Update an entity.
     */
    void updateLocalAsync(T entity) throws ExecutionException, InterruptedException;

    /**
     * Get all items.
     */
    List<T> getAllLocalAsync();

    /**
     * Get Specific item
     */
    T getByIdLocalAsync(String id) throws ExecutionException, InterruptedException;

    /**
     * pull remote items from azure table to local DB
     * @throws ExecutionException
     * @throws InterruptedException
     */
    void pullRemote(String userId) throws ExecutionException, InterruptedException;

    //endregion
}

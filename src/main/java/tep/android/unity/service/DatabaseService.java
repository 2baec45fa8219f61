/*
 * Contract for creating the local Database from a Context and a MobileServiceClient, which the
 * entity service implementations call in their init before building DAOs on the same client.
 */
package tep.android.unity.service;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.util.concurrent.ExecutionException;

import tep.android.unity.models.IEntity;

public interface DatabaseService<T extends IEntity>{

    boolean create(T entity, Context context,MobileServiceClient mClient) throws InterruptedException, ExecutionException, MobileServiceLocalStoreException;

    void addAchievementDefinitions();
}

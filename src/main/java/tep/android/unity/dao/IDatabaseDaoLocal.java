package tep.android.unity.dao;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.util.concurrent.ExecutionException;

import tep.android.unity.models.IEntity;

/**
 * Local data access contract in which create takes a model, a context and a MobileServiceClient
 * and returns a boolean, while addAchievementDefinitions takes no input.
 */
public interface IDatabaseDaoLocal <T extends IEntity>{
    boolean create(T model, Context currentActivityContext, MobileServiceClient mClient) throws MobileServiceLocalStoreException, ExecutionException, InterruptedException;
    void addAchievementDefinitions();
}

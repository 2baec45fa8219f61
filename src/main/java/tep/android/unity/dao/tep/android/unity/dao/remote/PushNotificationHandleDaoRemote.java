/*
 * Stores PushNotificationHandle records in the server table taken from the client passed to the
 * constructor. Only insert talks to the server: it waits for the request and returns the ID of the
 * row sent back. The other contract methods do nothing or return null.
 */
package tep.android.unity.dao.tep.android.unity.dao.remote;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushFailedException;

import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IPushNotificationHandleDaoRemote;
import tep.android.unity.models.PushNotificationHandle;

public class PushNotificationHandleDaoRemote implements IPushNotificationHandleDaoRemote {

    private MobileServiceClient mClient;
    /**
     * Server table handle resolved once from the entity class and shared by every call.
     */
    private MobileServiceTable<PushNotificationHandle> mPushNotificationTable;

    public PushNotificationHandleDaoRemote(MobileServiceClient client) {
        this.mClient = client;
        this.mPushNotificationTable = mClient.getTable(PushNotificationHandle.class);
    }

    @Override
    public String insert(PushNotificationHandle entity) throws ExecutionException, InterruptedException, MobileServicePushFailedException {
        // get() blocks the calling thread until the server answers, and a failed request surfaces
        // as ExecutionException.
        PushNotificationHandle pushNotificationHandle = mPushNotificationTable.insert(entity).get();
        return pushNotificationHandle.getId();
    }

    @Override
    public void delete(PushNotificationHandle entity) {

    }

    @Override
    public void update(PushNotificationHandle entity) throws ExecutionException, InterruptedException {

    }

    @Override
    public List<PushNotificationHandle> getAll() {
        return null;
    }

    @Override
    public PushNotificationHandle getById(String id) throws ExecutionException, InterruptedException {
        return null;
    }
}

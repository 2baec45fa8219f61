/*
 * Keeps user Settings rows on the server, writing new ones with insert and reading a user's row
 * with getByUserId; both block until the server responds. The remaining contract methods leave the
 * table untouched.
 */
package tep.android.unity.dao.tep.android.unity.dao.remote;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushFailedException;

import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IUserSettingsDaoRemote;
import tep.android.unity.models.Settings;

public class UserSettingsDaoRemote implements IUserSettingsDaoRemote {

    private MobileServiceClient mClient;
    private MobileServiceTable<Settings> mUserSettingsTable;

    public UserSettingsDaoRemote(MobileServiceClient client) {
        this.mClient = client;
        this.mUserSettingsTable = mClient.getTable(Settings.class);
    }

    @Override
    public String insert(Settings entity) throws ExecutionException, InterruptedException, MobileServicePushFailedException {
        // The returned ID comes from the server's copy of the inserted settings row.
        Settings settings = mUserSettingsTable.insert(entity).get();
        return settings.getID();
    }

    @Override
    public void delete(Settings entity) {

    }

    @Override
    public void update(Settings entity) throws ExecutionException, InterruptedException {
    }

    @Override
    public List<Settings> getAll() {
        return null;
    }

    @Override
    public Settings getById(String id) throws ExecutionException, InterruptedException {
        return null;
    }

    @Override
    public Settings getByUserId(String ID) throws ExecutionException, InterruptedException {
        // Matches on the userid column; with several rows the first one returned wins, and an
        // empty list gives null.
        MobileServiceList<Settings> result = mUserSettingsTable.where().field("userid").eq(ID).execute().get();
        return (result.size() > 0) ? result.get(0) : null;
    }
}

/*
 * Wraps Settings storage behind UserSettingsService, using a local and a remote DAO that share one
 * MobileServiceClient. Construction follows the same order as the other services here: it builds
 * the client from AzureProfileManager, creates the local Database through DatabaseServiceImpl with
 * that client while logging any failure to Crashlytics, and then builds the DAOs. The working
 * calls insert settings locally or remotely, update them locally, and look them up by user id in
 * either store.
 */
package tep.android.unity.service.tep.android.unity.service.implemented;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushFailedException;

import java.net.MalformedURLException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IDatabaseDaoLocal;
import tep.android.unity.dao.IUserSettingsDaoLocal;
import tep.android.unity.dao.IUserSettingsDaoRemote;
import tep.android.unity.dao.tep.android.unity.dao.local.DatabaseDaoLocal;
import tep.android.unity.dao.tep.android.unity.dao.local.UserSettingsDaoLocal;
import tep.android.unity.dao.tep.android.unity.dao.remote.UserSettingsDaoRemote;
import tep.android.unity.models.Settings;
import tep.android.unity.models.local.Database;
import tep.android.unity.service.DatabaseService;
import tep.android.unity.service.UserSettingsService;
import tep.android.unity.utils.AzureProfileManager;

public class UserSettingsServiceImpl implements UserSettingsService {

    private Context mContext;
    /**
     * Built before the database and the DAOs, which all receive it; it is null if the URL from
     * AzureProfileManager is malformed.
     */
    private MobileServiceClient mClient;
    private IUserSettingsDaoLocal mLocalDao;
    private IUserSettingsDaoRemote mRemoteDao;

    /**
     * Service for User Settings table.
     * @param context
     * @throws InterruptedException
     * @throws ExecutionException
     * @throws MobileServiceLocalStoreException
     */
    public UserSettingsServiceImpl(Context context) throws InterruptedException, ExecutionException, MobileServiceLocalStoreException {

        mContext = context;
        // Failures while creating the database are caught inside init, so the constructor can
        // return after one has been logged.
        init();
    }

    /**
     * Initialize service and database.
     * @throws InterruptedException
     * @throws ExecutionException
     * @throws MobileServiceLocalStoreException
     */
    private void init() throws InterruptedException, ExecutionException, MobileServiceLocalStoreException {

        //Make a connection with our Azure back-end
        initializeMobileService();

        //Initialize local database
        IDatabaseDaoLocal<Database> databaseDaoLocal = new DatabaseDaoLocal();
        DatabaseService<Database> databaseService = new DatabaseServiceImpl(databaseDaoLocal);
        try {
            // Needs mClient to be set already, which is why initializeMobileService is called
            // first; the three checked exceptions are logged rather than rethrown.
            databaseService.create(new Database(), mContext, mClient);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }

        //Initialize DAO layer
        mLocalDao = new UserSettingsDaoLocal(mClient);
        // Both DAOs hold the client reference from this point, so a later call to
        // initializeMobileService does not reach them.
        mRemoteDao = new UserSettingsDaoRemote(mClient);
    }

    /**
     * Initialize mobile service
     */
    public void initializeMobileService(){
        String PROJECT_KEY = AzureProfileManager.getKey();
        String PROJECT_URL = AzureProfileManager.getUrl();

        try {
            mClient = new MobileServiceClient(PROJECT_URL, PROJECT_KEY, mContext);
        } catch (MalformedURLException e) {
            // The exception is only reported, and mClient is left unchanged.
            Crashlytics.logException(e);
        }
    }

    @Override
    public String addRemoteAsync(Settings settings) throws ExecutionException, InterruptedException, MobileServicePushFailedException {

        // Returns the string that the remote DAO's insert yields; a
        // MobileServicePushFailedException from it passes to the caller.
        return mRemoteDao.insert(settings);
    }

    @Override
    public String addLocalAsync(Settings settings) throws ExecutionException, InterruptedException {

        return mLocalDao.insert(settings);
    }

    @Override
    public void removeRemoteAsync(Settings entity) {
        //TODO: implement
    }

    @Override
    public void removeLocalAsync(Settings entity) throws ExecutionException, InterruptedException {
        //TODO: implement
    }

    @Override
    public void updateRemoteAsync(Settings entity) throws ExecutionException, InterruptedException {
        //TODO: implement
    }

    @Override
    public void updateLocalAsync(Settings settings) throws ExecutionException, InterruptedException {

        // Changes are written to the local store through the local DAO.
        mLocalDao.update(settings);
    }

    @Override
    public List<Settings> getAllRemoteAsync() {
        //TODO: implement
        return null;
    }

    @Override
    public List<Settings> getAllLocalAsync() {
        //TODO: implement
        return null;
    }

    @Override
    public Settings getByIdRemoteAsync(String id) throws ExecutionException, InterruptedException {
        //TODO: implement
        return null;
    }

    @Override
    public Settings getByIdLocalAsync(String id) throws ExecutionException, InterruptedException {
        //TODO: implement
        return null;
    }

    @Override
    public void pullRemote(String userId) throws ExecutionException, InterruptedException {
        //TODO: implement
    }

    @Override
    public Settings getByUserIdLocal(String userId) throws ExecutionException, InterruptedException {

        // Looks up the record by user id rather than by its own id, in the local store.
        return mLocalDao.getByUserId(userId);
    }

    @Override
    public Settings getByUserIdRemote(String userId) throws ExecutionException, InterruptedException {

        // Runs the same user-id lookup against the remote DAO.
        return mRemoteDao.getByUserId(userId);
    }
}

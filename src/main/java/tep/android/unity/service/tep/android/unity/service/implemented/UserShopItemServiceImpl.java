/*
 * Provides UserShopItem storage through UserShopItemService, using a local DAO built on a
 * MobileServiceClient and a remote DAO built without one. Construction creates the client, then
 * the local Database through DatabaseServiceImpl while logging failures to Crashlytics, and then
 * the DAOs. The working calls add items locally or remotely, read one item by id or all of a
 * user's items as a string map from the local store, and sync the local table for the user whose
 * email was last saved in the private "Tep" preferences file.
 */
package tep.android.unity.service.tep.android.unity.service.implemented;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushFailedException;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IDatabaseDaoLocal;
import tep.android.unity.dao.IUserShopItemDaoLocal;
import tep.android.unity.dao.IUserShopItemDaoRemote;
import tep.android.unity.dao.tep.android.unity.dao.local.DatabaseDaoLocal;
import tep.android.unity.dao.tep.android.unity.dao.local.UserShopItemDaoLocal;
import tep.android.unity.dao.tep.android.unity.dao.remote.UserShopItemDaoRemote;
import tep.android.unity.models.UserShopItem;
import tep.android.unity.models.local.Database;
import tep.android.unity.service.DatabaseService;
import tep.android.unity.service.UserShopItemService;
import tep.android.unity.utils.AzureProfileManager;

public class UserShopItemServiceImpl implements UserShopItemService {

    private Context mContext;
    /**
     * Passed to the database setup and the local DAO only; the remote DAO is constructed without
     * it.
     */
    private MobileServiceClient mClient;
    private IUserShopItemDaoLocal mLocalDao;
    private IUserShopItemDaoRemote mRemoteDao;
    /**
     * Uses the same file name as SettingsService, so pull reads the email that
     * SettingsService.setSPEmail stored.
     */
    private static final String PREFS_NAME = "Tep";

    /**
     * Service for UserShopItem table.
     * @param context
     * @throws InterruptedException
     * @throws ExecutionException
     * @throws MobileServiceLocalStoreException
     */
    public UserShopItemServiceImpl(Context context) throws InterruptedException, ExecutionException, MobileServiceLocalStoreException {

        mContext = context;
        // Failures while creating the database are logged inside init, so construction can finish
        // after one.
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
            // Requires the client built just before; each exception is logged and setup goes on to
            // the DAOs.
            databaseService.create(new Database(), mContext, mClient);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }

        //Initialize DAO layer
        mLocalDao = new UserShopItemDaoLocal(mClient);
        // Constructed with no arguments, unlike the local DAO, so it does not share mClient.
        mRemoteDao = new UserShopItemDaoRemote();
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
            // The exception is only reported, and mClient keeps its previous value, which is null
            // on the first call.
            Crashlytics.logException(e);
        }
    }

    @Override
    public String addRemoteAsync(UserShopItem userShopItem) throws ExecutionException, InterruptedException, MobileServicePushFailedException {

        // The remote insert's result string is returned as is, and a push failure propagates to
        // the caller.
        return mRemoteDao.insert(userShopItem);
    }

    @Override
    public String addLocalAsync(UserShopItem userShopItem) throws ExecutionException, InterruptedException {

        return mLocalDao.insert(userShopItem);
    }

    @Override
    public void removeRemoteAsync(UserShopItem entity) {
        //TODO: implement
    }

    @Override
    public void removeLocalAsync(UserShopItem entity) throws ExecutionException, InterruptedException {
        //TODO: implement
    }

    @Override
    public void updateRemoteAsync(UserShopItem entity) throws ExecutionException, InterruptedException {
        //TODO: implement
    }

    @Override
    public void updateLocalAsync(UserShopItem entity) throws ExecutionException, InterruptedException {
        //TODO: implement
    }

    @Override
    public List<UserShopItem> getAllRemoteAsync() {
        //TODO: implement
        return null;
    }

    @Override
    public List<UserShopItem> getAllLocalAsync() {
        //TODO: implement
        return null;
    }

    @Override
    public UserShopItem getByIdRemoteAsync(String id) throws ExecutionException, InterruptedException {
        //TODO: implement
        return null;
    }

    @Override
    public UserShopItem getByIdLocalAsync(String id) throws ExecutionException, InterruptedException {

        // The single-item lookup reads only the local store.
        return mLocalDao.getById(id);
    }

    @Override
    public void pullRemote(String userId) throws ExecutionException, InterruptedException {
        //TODO: implement
    }

    @Override
    public HashMap<String, String> getAllByUserId(String userId) throws ExecutionException, InterruptedException {

       // Returns the local DAO's map for this user unchanged; no remote call is made.
       return mLocalDao.getAllByUser(userId);
    }

    @Override
    public void pull(Context context) throws ExecutionException, InterruptedException {

        // Opens the private "Tep" file through the caller's context rather than mContext.
        SharedPreferences mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The last saved login email, or the empty default if none is saved, becomes the user id
        // passed to pullTable, so the sync is keyed by email.
        String userID = mPreferences.getString("lastUserEmail", "");

        mLocalDao.pullTable(userID);
    }
}

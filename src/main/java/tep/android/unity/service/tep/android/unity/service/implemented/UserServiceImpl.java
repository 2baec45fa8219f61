/*
 * Wraps User storage behind UserService by passing each call to one of two DAOs that share a
 * single MobileServiceClient. Methods named Local use mLocalDao, while the registration and
 * password checks and most Remote methods use mRemoteDao. The constructor runs init, which builds
 * the client from the URL and key in AzureProfileManager, has DatabaseServiceImpl create the local
 * Database with that client, and only then builds both DAOs. Pulls are keyed on the last user
 * email saved in the private "Tep" preferences file, the same file and key that
 * SettingsService.setSPEmail writes.
 */
package tep.android.unity.service.tep.android.unity.service.implemented;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushFailedException;

import java.net.MalformedURLException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IDatabaseDaoLocal;
import tep.android.unity.dao.IUserDaoLocal;
import tep.android.unity.dao.IUserDaoRemote;
import tep.android.unity.dao.tep.android.unity.dao.local.DatabaseDaoLocal;
import tep.android.unity.dao.tep.android.unity.dao.local.UserDaoLocal;
import tep.android.unity.dao.tep.android.unity.dao.remote.UserDaoRemote;
import tep.android.unity.models.User;
import tep.android.unity.models.local.Database;
import tep.android.unity.service.DatabaseService;
import tep.android.unity.service.UserService;
import tep.android.unity.utils.AzureProfileManager;

public class UserServiceImpl implements UserService {

    /**
     * Kept for building the client and creating the local database; pull takes its own Context
     * argument instead.
     */
    private Context mContext;
    /**
     * Shared by the local database setup and both DAOs, so it must be set before init reaches
     * them; it stays null if the URL is malformed.
     */
    private MobileServiceClient mClient;
    private IUserDaoLocal mLocalDao;
    private IUserDaoRemote mRemoteDao;
    /**
     * Name of the private preferences file read by pull; it matches the file SettingsService
     * opens, so the email saved there is what pull finds.
     */
    private static final String PREFS_NAME = "Tep";

    /**
     * Service for User table.
     * @param context
     * @throws InterruptedException
     * @throws ExecutionException
     * @throws MobileServiceLocalStoreException
     */
    public UserServiceImpl(Context context) throws InterruptedException, ExecutionException, MobileServiceLocalStoreException {

        mContext = context;
        // Failures while creating the database are caught and logged inside init, so the
        // constructor can still return after such a failure.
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
            // The local store is created with the client just made, which is why
            // initializeMobileService runs first; each of the three exceptions is only logged to
            // Crashlytics, and setup goes on to build the DAOs.
            databaseService.create(new Database(), mContext, mClient);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }

        //Initialize DAO layer
        mLocalDao = new UserDaoLocal(mClient);
        // Both DAOs get the same client as the database setup.
        mRemoteDao = new UserDaoRemote(mClient);
    }

    /**
     * Initialize mobile service
     */
    public void initializeMobileService(){
        // Key and URL are read from AzureProfileManager on every call; calling this again replaces
        // mClient but not the client reference the DAOs already hold.
        String PROJECT_KEY = AzureProfileManager.getKey();
        String PROJECT_URL = AzureProfileManager.getUrl();

        try {
            mClient = new MobileServiceClient(PROJECT_URL, PROJECT_KEY, mContext);
        } catch (MalformedURLException e) {
            // The MalformedURLException is reported and not rethrown, so mClient keeps its old
            // value, which is null on the first call.
            Crashlytics.logException(e);
        }
    }

    /**
     * The registration and temporary-password checks below always go to the remote DAO.
     */
    @Override
    public boolean isUserRegisteredAsync(final String email, String password) {

        return mRemoteDao.isUserRegistered(email, password) ? true : false;
    }

    @Override
    public boolean isEmailRegisteredAsync(String email) throws ExecutionException, InterruptedException {

        return mRemoteDao.isEmailRegistered(email) ? true : false;
    }

    @Override
    public boolean isTemporaryPasswordMatch(int temporaryPassword, String email) {

        return mRemoteDao.isTemporaryPasswordMatchByEmail(temporaryPassword, email) ? true : false;
    }

    @Override
    public boolean isUserSyncedLocal(String googleId, String facebookId) throws ExecutionException, InterruptedException {

        // Checked against the local store only, by Google or Facebook ID.
        return mLocalDao.isUserSyncedLocal(googleId, facebookId);
    }

    @Override
    public boolean isUserRegisteredWithEmal(String email) throws ExecutionException, InterruptedException {

        return mRemoteDao.isUserRegisteredWithEmal(email);
    }

    @Override
    public User getByFacebookIDLocalAsync(String facebookID) throws ExecutionException, InterruptedException {

        return mLocalDao.getByFacebookId(facebookID);
    }

    @Override
    public User getByGoogleIDLocalAsync(String googleID) throws ExecutionException, InterruptedException {

        return mLocalDao.getByGoogleId(googleID);
    }

    @Override
    public User getByMicrosoftIDLocalAsync(String microsoftID) throws ExecutionException, InterruptedException {

        return mLocalDao.getByMicrosoftId(microsoftID);
    }

    @Override
    public User getByFacebookIDRemoteAsync(String facebookID) throws ExecutionException, InterruptedException {

        return mRemoteDao.getByFacebookId(facebookID);
    }

    @Override
    public User getByGoogleIDRemoteAsync(String googleID) throws ExecutionException, InterruptedException {

        return mRemoteDao.getByGoogleId(googleID);
    }

    @Override
    public User getByMicrosoftIDRemoteAsync(String microsoftID) throws ExecutionException, InterruptedException {

        // The Microsoft ID is passed to the remote DAO's general getById, whereas the local lookup
        // uses a dedicated getByMicrosoftId.
        return mRemoteDao.getById(microsoftID);
    }

    @Override
    public void pull(Context context) throws ExecutionException, InterruptedException {

        // Opens the same private "Tep" file through the caller's context rather than mContext.
        SharedPreferences mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Uses the last saved login email as the user key; if none is saved, the default empty
        // string is passed on unchanged.
        String userID = mPreferences.getString("lastUserEmail", "");

        mLocalDao.pull(userID);
    }

    @Override
    public String addRemoteAsync(User user) throws ExecutionException, InterruptedException, MobileServicePushFailedException {

        return mRemoteDao.insert(user);
    }

    @Override
    public String addLocalAsync(User user) throws ExecutionException, InterruptedException {

        return mLocalDao.insert(user);
    }

    @Override
    public void removeRemoteAsync(User user) {

        mRemoteDao.delete(user);
    }

    @Override
    public void removeLocalAsync(User user) throws ExecutionException, InterruptedException {

        mLocalDao.delete(user);
    }

    @Override
    public void updateRemoteAsync(User user) throws ExecutionException, InterruptedException {

        mRemoteDao.update(user);
    }

    @Override
    public void updateLocalAsync(User user) throws ExecutionException, InterruptedException {

        mLocalDao.update(user);
    }

    @Override
    public List<User> getAllRemoteAsync() {

        return mRemoteDao.getAll();
    }

    @Override
    public List<User> getAllLocalAsync() {

        return mLocalDao.getAll();
    }

    @Override
    public User getByIdRemoteAsync(String id) throws ExecutionException, InterruptedException {

        return mRemoteDao.getById(id);
    }

    @Override
    public User getByIdLocalAsync(String id) throws ExecutionException, InterruptedException {

        return mLocalDao.getById(id);
    }

    @Override
    public void pullRemote(String userId) throws ExecutionException, InterruptedException {

        // Goes to the local DAO's pullTable with the id given by the caller, while pull reads the
        // id from preferences and calls the DAO's pull.
        mLocalDao.pullTable(userId);
    }

    @Override
    public void resetPasswordAsync(String email, String temporaryPassword, String salt) {

        //TODO: Implement
    }
}

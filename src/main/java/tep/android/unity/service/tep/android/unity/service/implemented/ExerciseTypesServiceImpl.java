/*
 * Exercise type service that builds its own MobileServiceClient, creates the local database with
 * that client, and then wraps an ExerciseTypesDaoLocal on the same client. Of the overridden
 * methods, only lookup by local ID and pull reach the DAO. pull reads the last user's email from
 * the private shared preferences file named by PREFS_NAME and passes it on, so that email must
 * have been written there beforehand for pull to target a real user.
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
import tep.android.unity.dao.IExerciseTypesDaoLocal;
import tep.android.unity.dao.tep.android.unity.dao.local.DatabaseDaoLocal;
import tep.android.unity.dao.tep.android.unity.dao.local.ExerciseTypesDaoLocal;
import tep.android.unity.models.Exercise_types;
import tep.android.unity.models.local.Database;
import tep.android.unity.service.DatabaseService;
import tep.android.unity.service.ExerciseTypesService;
import tep.android.unity.utils.AzureProfileManager;

public class ExerciseTypesServiceImpl implements ExerciseTypesService {

    /**
     * Built last in init. Only getByIdLocalAsync and pull use it.
     */
    private IExerciseTypesDaoLocal mLocalDao;
    private Context mContext;
    private MobileServiceClient mClient;
    /**
     * Must match the preferences file where the last user's email is written, or pull reads
     * nothing and falls back to an empty ID.
     */
    private static final String PREFS_NAME = "Tep";

    public ExerciseTypesServiceImpl(Context context) throws InterruptedException, ExecutionException, MobileServiceLocalStoreException {
        mContext = context;
        // mContext has to be assigned before init runs, since the client and the database step
        // both use it.
        init();
    }


    /**
     * Order matters here: the client is created first because database creation and the DAO
     * constructor both take it.
     */
    private void init() throws InterruptedException, ExecutionException, MobileServiceLocalStoreException {
        initializeMobileService();
        IDatabaseDaoLocal<Database> databaseDaoLocal = new DatabaseDaoLocal();
        DatabaseService<Database> databaseService = new DatabaseServiceImpl(databaseDaoLocal);
        try {
            // InterruptedException, ExecutionException and MobileServiceLocalStoreException from
            // create are each caught and logged, so a failed database creation does not stop the
            // DAO from being built.
            databaseService.create(new Database(), mContext, mClient);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }
        // The DAO holds the client reference from this moment. A later call to
        // initializeMobileService changes mClient but not this DAO.
        mLocalDao = new ExerciseTypesDaoLocal(mClient);
    }

    public void initializeMobileService() {
        // Key and URL come from AzureProfileManager. A MalformedURLException is logged and leaves
        // mClient unchanged, which during construction means null.
        String azureKey = AzureProfileManager.getKey();
        String azureUrl = AzureProfileManager.getUrl();
        try {
            mClient = new MobileServiceClient(azureUrl, azureKey, mContext);
        } catch (MalformedURLException e) {
            Crashlytics.logException(e);
        }
    }


    @Override
    public String addRemoteAsync(Exercise_types data) throws ExecutionException, InterruptedException, MobileServicePushFailedException {
        return null;
    }

    @Override
    public String addLocalAsync(Exercise_types data) throws ExecutionException, InterruptedException {
        return null;
    }

    @Override
    public void removeRemoteAsync(Exercise_types data) {

    }

    @Override
    public void removeLocalAsync(Exercise_types data) throws ExecutionException, InterruptedException {
    }

    @Override
    public void updateRemoteAsync(Exercise_types data) throws ExecutionException, InterruptedException{

    }

    @Override
    public void updateLocalAsync(Exercise_types data) throws ExecutionException, InterruptedException{
    }

    @Override
    public List<Exercise_types> getAllRemoteAsync() {
        return null;
    }

    @Override
    public List<Exercise_types> getAllLocalAsync() {
        return null;
    }

    @Override
    public Exercise_types getByIdRemoteAsync(String id) throws ExecutionException, InterruptedException {
        return null;
    }

    @Override
    public Exercise_types getByIdLocalAsync(String id) throws ExecutionException, InterruptedException {
        return mLocalDao.getById(id);
    }

    @Override
    public void pullRemote(String userId) throws ExecutionException, InterruptedException {

    }

    @Override
    public void pull(Context context) throws ExecutionException, InterruptedException {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing entry yields an empty string, and that empty ID is still passed to the DAO's
        // pull.
        String userID = settings.getString("lastUserEmail","");
        mLocalDao.pull(userID);
    }

}

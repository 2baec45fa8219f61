/*
 * Exercise service built on one MobileServiceClient that it creates in the constructor.
 * Construction runs in a fixed order: first the client is made from AzureProfileManager's URL and
 * key, then the local database is created through DatabaseServiceImpl, and last the
 * ExerciseDaoLocal is built on that client. Local insert, delete, update, ID lookup, the per-user
 * queries and today's step count go straight to that DAO. pull first reads the user's email from
 * shared preferences and then hands it to the DAO.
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
import tep.android.unity.dao.IExerciseDaoLocal;
import tep.android.unity.dao.tep.android.unity.dao.local.DatabaseDaoLocal;
import tep.android.unity.dao.tep.android.unity.dao.local.ExerciseDaoLocal;
import tep.android.unity.models.Exercise;
import tep.android.unity.models.local.Database;
import tep.android.unity.service.DatabaseService;
import tep.android.unity.service.ExerciseService;
import tep.android.unity.utils.AzureProfileManager;

public class ExerciseServiceImpl implements ExerciseService {

    /**
     * Assigned at the end of init. Local insert, delete, update, ID lookup, the user queries and
     * pull all go through it.
     */
    private IExerciseDaoLocal mLocalDao;
    private Context mContext;
    private MobileServiceClient mClient;
    /**
     * Name of the shared preferences file that pull reads.
     */
    private static final String PREFS_NAME = "Tep";

    public ExerciseServiceImpl(Context context) throws InterruptedException, ExecutionException, MobileServiceLocalStoreException {
        mContext = context;
        // mContext must be set before init, because both the client constructor and database
        // creation take it.
        init();
    }


    /**
     * The client has to exist before database creation and the DAO receive it. A checked failure
     * from create is caught and logged, so construction still goes on to build the DAO.
     */
    private void init() throws InterruptedException, ExecutionException, MobileServiceLocalStoreException {
        initializeMobileService();
        IDatabaseDaoLocal<Database> databaseDaoLocal = new DatabaseDaoLocal();
        DatabaseService<Database> databaseService = new DatabaseServiceImpl(databaseDaoLocal);
        try {
            // A new Database model goes to the DAO on every construction of this service.
            databaseService.create(new Database(), mContext, mClient);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }
        // The DAO takes whatever mClient holds at this point. Calling initializeMobileService
        // again later replaces the field but not the DAO's client.
        mLocalDao = new ExerciseDaoLocal(mClient);
    }

    public void initializeMobileService() {
        // A malformed URL is logged and leaves mClient at its previous value, which is null during
        // construction; init then passes that null to create and to the DAO.
        String azureKey = AzureProfileManager.getKey();
        String azureUrl = AzureProfileManager.getUrl();
        try {
            mClient = new MobileServiceClient(azureUrl, azureKey, mContext);
        } catch (MalformedURLException e) {
            Crashlytics.logException(e);
        }
    }


    @Override
    public String addRemoteAsync(Exercise data) throws ExecutionException, InterruptedException, MobileServicePushFailedException {
        return null;
    }

    @Override
    public String addLocalAsync(Exercise data) throws ExecutionException, InterruptedException {
        return mLocalDao.insert(data);
    }

    @Override
    public void removeRemoteAsync(Exercise data) {

    }

    @Override
    public void removeLocalAsync(Exercise data) throws ExecutionException, InterruptedException {
        mLocalDao.delete(data);
    }

    @Override
    public void updateRemoteAsync(Exercise data){

    }

    @Override
    public void updateLocalAsync(Exercise data) throws ExecutionException, InterruptedException{
        mLocalDao.update(data);
    }

    @Override
    public List<Exercise> getAllRemoteAsync() {
        return null;
    }

    @Override
    public List<Exercise> getAllLocalAsync() {
        return null;
    }

    @Override
    public Exercise getByIdRemoteAsync(String id) throws ExecutionException, InterruptedException {
        return null;
    }

    @Override
    public Exercise getByIdLocalAsync(String id) throws ExecutionException, InterruptedException {
        return mLocalDao.getById(id);
    }

    @Override
    public void pullRemote(String userId) throws ExecutionException, InterruptedException {

    }

    @Override
    public int getStepsByToday(String email) throws ExecutionException, InterruptedException {
        return mLocalDao.getStepsByToday(email);
    }

    @Override
    public List<Exercise> getAllByUserId(String email) throws ExecutionException, InterruptedException {
        // The email is passed through as the user ID, so the DAO matches exercises on the user's
        // email.
        return mLocalDao.getAllByUser(email);
    }

    @Override
    public void pull(Context context) throws ExecutionException, InterruptedException {
        // "Tep" must match the preferences file where the last user's
        // email is written.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An empty string is used when no email has been stored, and the DAO's pull still receives
        // it.
        String userID = settings.getString("lastUserEmail","");
        mLocalDao.pull(userID);
    }
}

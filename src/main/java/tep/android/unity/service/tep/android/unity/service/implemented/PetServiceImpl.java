/*
 * Pet service holding two DAOs, a local and a remote one, both constructed on the single
 * MobileServiceClient that init creates. Construction first creates the client from
 * AzureProfileManager's URL and key, then creates the local database, and only then builds the
 * DAOs. Remote insert and lookup by user go to PetDaoRemote. Local insert, update, lookup by user
 * and both pull variants go to PetDaoLocal. Unlike the exercise services, pull here reads no
 * shared preferences and takes no user. pullRemote instead passes the caller's userId to the local
 * DAO's pullTable.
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
import tep.android.unity.dao.IPetDaoLocal;
import tep.android.unity.dao.IPetDaoRemote;
import tep.android.unity.dao.tep.android.unity.dao.local.DatabaseDaoLocal;
import tep.android.unity.dao.tep.android.unity.dao.local.PetDaoLocal;
import tep.android.unity.dao.tep.android.unity.dao.remote.PetDaoRemote;
import tep.android.unity.models.Pet;
import tep.android.unity.models.local.Database;
import tep.android.unity.service.DatabaseService;
import tep.android.unity.service.PetService;
import tep.android.unity.utils.AzureProfileManager;

public class PetServiceImpl implements PetService {

    /**
     * Serves addRemoteAsync and getByUserIdRemoteAsync.
     */
    private IPetDaoRemote mRemoteDao;
    /**
     * Serves local insert, update, lookup by user, pull and pullRemote.
     */
    private IPetDaoLocal mLocalDao;
    private Context mContext;
    private MobileServiceClient mClient;

    public PetServiceImpl(Context context) throws InterruptedException, ExecutionException, MobileServiceLocalStoreException {
        mContext = context;
        // init depends on mContext being set here first.
        init();
    }

    /**
     * A checked exception from database creation is caught and logged rather than thrown, so both
     * DAOs are still built afterwards.
     */
    private void init() throws InterruptedException, ExecutionException, MobileServiceLocalStoreException {
        initializeMobileService();
        IDatabaseDaoLocal<Database> databaseDaoLocal = new DatabaseDaoLocal();
        DatabaseService<Database> databaseService = new DatabaseServiceImpl(databaseDaoLocal);
        try {
            databaseService.create(new Database(), mContext, mClient);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }
        mLocalDao = new PetDaoLocal(mClient);
        // Both DAOs receive the same client reference. Reassigning mClient later does not reach
        // either of them.
        mRemoteDao = new PetDaoRemote(mClient);
    }

    public void initializeMobileService() {
        String azureKey = AzureProfileManager.getKey();
        String azureUrl = AzureProfileManager.getUrl();
        try {
            // A malformed URL is only logged, so mClient stays null during construction and that
            // null reaches database creation and both DAOs.
            mClient = new MobileServiceClient(azureUrl, azureKey, mContext);
        } catch (MalformedURLException e) {
            Crashlytics.logException(e);
        }
    }


    @Override
    public String addRemoteAsync(Pet data) throws InterruptedException, ExecutionException, MobileServicePushFailedException {
        // Returns the remote DAO's string result as is, along with any push failure it throws.
        return mRemoteDao.insert(data);
    }

    @Override
    public String addLocalAsync(Pet data) throws ExecutionException, InterruptedException {
        return mLocalDao.insert(data);
    }

    @Override
    public void removeRemoteAsync(Pet data) {

    }

    @Override
    public void removeLocalAsync(Pet data) {

    }

    @Override
    public void updateRemoteAsync(Pet data){

    }

    @Override
    public void updateLocalAsync(Pet data) throws ExecutionException, InterruptedException{
        mLocalDao.update(data);
    }

    @Override
    public List<Pet> getAllRemoteAsync() {
        return null;
    }

    @Override
    public List<Pet> getAllLocalAsync() {
        return null;
    }

    @Override
    public Pet getByIdRemoteAsync(String id) {
        return null;
    }

    @Override
    public Pet getByIdLocalAsync(String id) {
        return null;
    }

    @Override
    public void pullRemote(String userId) throws ExecutionException, InterruptedException {
        // Despite the name, this goes to the local DAO's pullTable with the given user ID. It does
        // not go to the remote DAO.
        mLocalDao.pullTable(userId);
    }

    @Override
    public Pet getByUserIdRemoteAsync(String email) throws ExecutionException, InterruptedException {
        // The email serves as the user key for the remote lookup.
        return mRemoteDao.getByUser(email);
    }

    @Override
    public Pet getByUserIdLocalAsync(String email) throws ExecutionException, InterruptedException {
        // Same email key as the remote lookup, answered from the local store.
        return mLocalDao.getByUserId(email);
    }

    @Override
    public void pull() throws ExecutionException, InterruptedException {
        // The local DAO's no-argument pull is used, so no user is chosen here.
        mLocalDao.pull();
    }
}

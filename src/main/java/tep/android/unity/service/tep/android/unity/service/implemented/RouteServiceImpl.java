/*
 * Route service built on one MobileServiceClient that the constructor creates from
 * AzureProfileManager's URL and key. init then creates the local database and builds RouteDaoLocal
 * and RouteDaoRemote on that same client. Single inserts, deletes and the batch insert go to the
 * local DAO. Per-exercise queries go to the local or remote DAO depending on the method called.
 * removeLocalAsync differs from the other local operations: it logs DAO failures to Crashlytics
 * instead of throwing them.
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
import tep.android.unity.dao.IRouteDaoLocal;
import tep.android.unity.dao.IRouteDaoRemote;
import tep.android.unity.dao.tep.android.unity.dao.local.DatabaseDaoLocal;
import tep.android.unity.dao.tep.android.unity.dao.local.RouteDaoLocal;
import tep.android.unity.dao.tep.android.unity.dao.remote.RouteDaoRemote;
import tep.android.unity.models.Route;
import tep.android.unity.models.local.Database;
import tep.android.unity.service.DatabaseService;
import tep.android.unity.service.RouteService;
import tep.android.unity.utils.AzureProfileManager;

/**
 * Route service with both DAOs on one client. Only the per-exercise queries and the local inserts
 * and deletes reach storage.
 */
public class RouteServiceImpl implements RouteService {

    /**
     * Used only by getAllByExerciseRemote.
     */
    private IRouteDaoRemote mRemoteDao;
    /**
     * Handles addLocalAsync, removeLocalAsync, getAllByExerciseLocal and insertAllLocal.
     */
    private IRouteDaoLocal mLocalDao;
    private Context mContext;
    private MobileServiceClient mClient;

    public RouteServiceImpl(Context context) throws InterruptedException, ExecutionException, MobileServiceLocalStoreException {
        mContext = context;
        // init reads mContext, so it has to be assigned first.
        init();
    }

    /**
     * Steps are ordered: the client must exist before database creation and DAO construction
     * receive it.
     */
    private void init() throws InterruptedException, ExecutionException, MobileServiceLocalStoreException {
        initializeMobileService();
        IDatabaseDaoLocal<Database> databaseDaoLocal = new DatabaseDaoLocal();
        DatabaseService<Database> databaseService = new DatabaseServiceImpl(databaseDaoLocal);
        try {
            // Checked exceptions from create are each caught and logged, so construction proceeds
            // to build the DAOs even when the database step fails.
            databaseService.create(new Database(), mContext, mClient);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }
        mLocalDao = new RouteDaoLocal(mClient);
        // Both DAOs share the client captured here. A later initializeMobileService call reassigns
        // mClient without updating them.
        mRemoteDao = new RouteDaoRemote(mClient);
    }

    public void initializeMobileService() {
        String azureKey = AzureProfileManager.getKey();
        String azureUrl = AzureProfileManager.getUrl();
        try {
            // On MalformedURLException the error is logged and mClient keeps its prior value, null
            // on first construction, which init then hands on.
            mClient = new MobileServiceClient(azureUrl, azureKey, mContext);
        } catch (MalformedURLException e) {
            Crashlytics.logException(e);
        }
    }


    @Override
    public String addRemoteAsync(Route data) throws ExecutionException, InterruptedException, MobileServicePushFailedException {
        return null;
    }

    @Override
    public String addLocalAsync(Route data) throws ExecutionException, InterruptedException {
        // Returns the local DAO's string result for the inserted route unchanged.
        return mLocalDao.insert(data);
    }

    @Override
    public void removeRemoteAsync(Route data) {

    }

    @Override
    public void removeLocalAsync(Route data) {
        // An ExecutionException or InterruptedException from the DAO is logged and swallowed, so
        // callers get no sign that a delete failed.
        try {
            mLocalDao.delete(data);
        } catch (ExecutionException | InterruptedException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void updateRemoteAsync(Route data){

    }

    @Override
    public void updateLocalAsync(Route data) throws ExecutionException, InterruptedException{
    }

    @Override
    public List<Route> getAllRemoteAsync() {
        return null;
    }

    @Override
    public List<Route> getAllLocalAsync() {
        return null;
    }

    @Override
    public Route getByIdRemoteAsync(String id) throws ExecutionException, InterruptedException {
        return null;
    }

    @Override
    public Route getByIdLocalAsync(String id) {
        return null;
    }

    @Override
    public void pullRemote(String userId) throws ExecutionException, InterruptedException {

    }

    @Override
    public List<Route> getAllByExerciseLocal(String exerciseID, String userID) throws ExecutionException, InterruptedException {
        // The query is filtered by both exercise ID and user ID; which IDs match is decided in the
        // DAO.
        return mLocalDao.getAllByExercise(exerciseID, userID);
    }

    @Override
    public List<Route> getAllByExerciseRemote(String exerciseID, String userID) throws ExecutionException, InterruptedException {
        // Takes the same two filters as the local query but answers from the remote DAO.
        return mRemoteDao.getAllByExercise(exerciseID, userID);
    }

    @Override
    public void insertAllLocal(List<Route> route_points) throws ExecutionException, InterruptedException {
        // The whole list goes to the DAO in a single call. Empty or null lists get no special
        // handling here.
        mLocalDao.addLocalRoutes(route_points);
    }
}

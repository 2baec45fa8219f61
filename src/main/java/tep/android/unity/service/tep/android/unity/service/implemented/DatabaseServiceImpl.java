/*
 * Passes Database creation straight to the IDatabaseDaoLocal given to the constructor and returns
 * that DAO's boolean result unchanged. The entity services each build one of these around a new
 * DatabaseDaoLocal during their own init.
 */
package tep.android.unity.service.tep.android.unity.service.implemented;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IDatabaseDaoLocal;
import tep.android.unity.models.local.Database;
import tep.android.unity.service.DatabaseService;

public class DatabaseServiceImpl implements DatabaseService<Database> {

    private IDatabaseDaoLocal<Database> _databaseDaoLocal;

    public DatabaseServiceImpl(IDatabaseDaoLocal<Database> databaseDaoLocal) {
        _databaseDaoLocal = databaseDaoLocal;
    }

    @Override
    public boolean create(Database database, Context context, MobileServiceClient mClient) throws InterruptedException, ExecutionException, MobileServiceLocalStoreException {
        // Exceptions from the DAO propagate unchanged; the entity services that call this catch
        // them and log them to Crashlytics.
        return _databaseDaoLocal.create(database, context, mClient);
    }

    @Override
    public void addAchievementDefinitions() {

    }
}

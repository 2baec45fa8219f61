/*
 * Stores and checks temporary passwords on the server, building its own mobile client and local
 * database from the given Context instead of receiving a client. The constructor must set up the
 * client first, then the local database with that client, then the table handle, since the last
 * two both read mClient. A password is accepted when a row matches both the number and the email
 * and its date lies fewer than three days before today.
 */
package tep.android.unity.dao.tep.android.unity.dao.remote;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IDatabaseDaoLocal;
import tep.android.unity.dao.ITemporaryPasswordDaoRemote;
import tep.android.unity.dao.tep.android.unity.dao.local.DatabaseDaoLocal;
import tep.android.unity.models.TemporaryPassword;
import tep.android.unity.models.local.Database;
import tep.android.unity.service.DatabaseService;
import tep.android.unity.service.tep.android.unity.service.implemented.DatabaseServiceImpl;
import tep.android.unity.utils.AzureProfileManager;

public class TemporaryPasswordDaoRemote implements ITemporaryPasswordDaoRemote {

    private MobileServiceClient mClient;
    private MobileServiceTable<TemporaryPassword> mTempPassTable;
    private Context mContext;

    public TemporaryPasswordDaoRemote(Context context){
        mContext = context;
        initializeMobileService();
        initializeDatabase();
        this.mTempPassTable = mClient.getTable(TemporaryPassword.class);
    }

    /**
     * Connection settings come from AzureProfileManager; a malformed URL is logged to Crashlytics
     * and not rethrown.
     */
    private void initializeMobileService(){
        String key = AzureProfileManager.getKey();
        String url = AzureProfileManager.getUrl();
        try {
            mClient = new MobileServiceClient(url, key, mContext);
        } catch (MalformedURLException e) {

            Crashlytics.logException(e);
        }
    }

    /**
     * Creates the local database through the database service with this context and client;
     * interruption, task and local store errors are only logged.
     */
    private void initializeDatabase(){
        IDatabaseDaoLocal<Database> databaseDaoLocal = new DatabaseDaoLocal();
        DatabaseService<Database> databaseService = new DatabaseServiceImpl(databaseDaoLocal);
        try {
            databaseService.create(new Database(), mContext, mClient);
        } catch (InterruptedException | ExecutionException | MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }
    }
    @Override
    public void insertPassword(TemporaryPassword temporaryPassword) throws ExecutionException, InterruptedException {
        // Blocks until the server has accepted the row.
        mTempPassTable.insert(temporaryPassword).get();
    }

    @Override
    public boolean isTempPasswordValid(int password, String email) throws ExecutionException, InterruptedException {
        boolean returnValue = false;
        Date today = new Date();
        // The password is compared as its decimal string, so 4821 is sent as "4821".
        MobileServiceList<TemporaryPassword> passwords = mTempPassTable.where().field("password").eq(Integer.toString(password)).and().field("email").eq(email).execute().get();
        if(!passwords.isEmpty()){
            // Only the first matching row is checked when several share the same password and
            // email.
            Date passwordDate = passwords.get(0).getmDate();

            Calendar dayFromPass = Calendar.getInstance();
            Calendar dayNow = Calendar.getInstance();
            // Both calendars start from the current instant and keep its time of day, so only
            // their date parts differ and the millisecond gap is close to a whole number of days.
            dayFromPass.set(passwordDate.getYear(), passwordDate.getMonth(), passwordDate.getDate());
            dayNow.set(today.getYear(), today.getMonth(), today.getDate());
            long milis1 = dayFromPass.getTimeInMillis();
            long milis2 = dayNow.getTimeInMillis();

            // Integer division truncates: a password dated two days back gives 2 and is valid,
            // while one dated three days back gives 3 and is not.
            long diffDays = (milis2 - milis1) / (24 * 60 * 60 * 1000);

            if(diffDays < 3){
                returnValue = true;
            }
        }
        return returnValue;
    }
}

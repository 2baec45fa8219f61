/*
 * Looks up and writes User rows on the server table, keyed by email through the id column, with
 * further lookups by the Facebook and Google ID columns. Every server call blocks the caller until
 * the response arrives. isUserRegistered and isTemporaryPasswordMatchByEmail return false without
 * running a query.
 */
package tep.android.unity.dao.tep.android.unity.dao.remote;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;

import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IUserDaoRemote;
import tep.android.unity.models.User;

public class UserDaoRemote implements IUserDaoRemote {

    private MobileServiceClient mClient;
    private MobileServiceTable<User> mUserTable;

    public UserDaoRemote(MobileServiceClient client) {
        this.mClient = client;
        this.mUserTable = client.getTable(User.class);
    }

    @Override
    public boolean isUserRegistered(String email, String password) {
        return false;
    }

    @Override
    public boolean isEmailRegistered(String email) throws ExecutionException, InterruptedException {
        boolean returnValue = false;
        // An account's id is its email, so any returned row means the address is already in use.
        MobileServiceList<User> result = mUserTable.where().field("id").eq(email).execute().get();
        if (!result.isEmpty()) {
            returnValue = true;
        }
        return returnValue;
    }

    @Override
    public boolean isTemporaryPasswordMatchByEmail(int password, String email) {
        return false;
    }

    @Override
    public boolean isUserRegisteredWithEmal(String email) throws ExecutionException, InterruptedException {
        boolean returnValue = false;
        // Unlike isEmailRegistered, a row alone is not enough here: the user must also have a
        // stored password, so a row whose password is null yields false.
        MobileServiceList<User> result = mUserTable.where().field("id").eq(email).execute().get();
        if (!result.isEmpty()) {
            User user = result.get(0);
            if (user.getPassword() != null) {
                returnValue = true;
            }
        }
        return returnValue;
    }

    @Override
    public User getByFacebookId(String facebookID) throws ExecutionException, InterruptedException {
        // The null check on the list, which getById lacks, makes a missing result and an empty one
        // both give null.
        MobileServiceList<User> result = mUserTable.where().field("facebookid").eq(facebookID).execute().get();
        return (result != null && !result.isEmpty()) ? result.get(0) : null;
    }

    @Override
    public User getByGoogleId(String googleID) throws ExecutionException, InterruptedException {
        MobileServiceList<User> result = mUserTable.where().field("googleid").eq(googleID).execute().get();
        return (result != null && !result.isEmpty()) ? result.get(0) : null;
    }

    @Override
    public String insert(User entity) throws ExecutionException, InterruptedException {
        // Returns the ID from the server's copy of the inserted user.
        User user = mUserTable.insert(entity).get();
        return user.getID();
    }

    @Override
    public void delete(User entity) {

    }

    @Override
    public void update(User entity) throws ExecutionException, InterruptedException {
        // Waits for the update, so a failure reaches the caller as ExecutionException.
        mUserTable.update(entity).get();
    }

    @Override
    public List<User> getAll() {
        return null;
    }

    @Override
    public User getById(String id) throws ExecutionException, InterruptedException {
        MobileServiceList<User> result = mUserTable.where().field("id").eq(id).execute().get();
        return (!result.isEmpty()) ? result.get(0) : null;
    }
}

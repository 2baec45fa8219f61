/*
 * Stores, reads and pulls a user's pet through the client's offline sync table, matching pets by
 * their userid field. pull takes the last logged-in user's email from the "Tep" preferences and
 * pulls that user's pet, so userid holds the same email used elsewhere as the user id.
 */
package tep.android.unity.dao.tep.android.unity.dao.local;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;

import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IPetDaoLocal;
import tep.android.unity.models.Pet;

/**
 * Local DAO for pets, backed by the offline sync table; a pet belongs to a user by "userid".
 */
public class PetDaoLocal implements IPetDaoLocal {

    /**
     * Name of the preference file that holds lastUserEmail.
     */
    private static final String PREFS_NAME = "Tep";

    private MobileServiceSyncTable<Pet> mPetSyncTable;
    private MobileServiceClient mClient;

    public PetDaoLocal(MobileServiceClient mClient) {
        this.mClient = mClient;
        this.mPetSyncTable = mClient.getSyncTable(Pet.class);
    }

    @Override
    public String insert(Pet entity) throws ExecutionException, InterruptedException {
        // Waits for the local insert and returns the ID the entity holds afterwards.
        mPetSyncTable.insert(entity).get();
        return entity.getID();
    }

    @Override
    public void delete(Pet entity) throws ExecutionException, InterruptedException {

    }

    @Override
    public void update(Pet entity) throws ExecutionException, InterruptedException {
        mPetSyncTable.update(entity).get();
    }

    @Override
    public MobileServiceList<Pet> getAll() {
        return null;
    }

    @Override
    public Pet getById(String id) throws ExecutionException, InterruptedException {
        return null;
    }

    @Override
    public Pet getByUserId(String userId) {
        // Only the first match is returned if several are stored.
        Query query = mClient.getTable(Pet.class).where().field("userid").eq(userId);
        try {
            MobileServiceList<Pet> result = mPetSyncTable.read(query).get();
            return (result != null && !result.isEmpty()) ? result.get(0) : null;
        } catch (InterruptedException | ExecutionException e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    @Override
    public void pullTable(String userId) throws ExecutionException, InterruptedException {
        // Pulls only the given user's pet from the server and waits until it is stored locally.
        mPetSyncTable.pull(mClient.getTable(Pet.class).where().field("userid").eq(userId)).get();
    }

    @Override
    public void pull() throws ExecutionException, InterruptedException {
        // The pet of the user who logged in last.
        pullTable(mClient.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("lastUserEmail", ""));
    }
}

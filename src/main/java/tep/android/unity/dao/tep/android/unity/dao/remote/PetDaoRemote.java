/*
 * Reads and creates Pet rows directly on the server table obtained from the shared client,
 * blocking on each request's future. A user's pet is found through its userid column, and an
 * insert reports the ID taken from the row the server sends back.
 */
package tep.android.unity.dao.tep.android.unity.dao.remote;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushFailedException;

import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IPetDaoRemote;
import tep.android.unity.models.Pet;

public class PetDaoRemote implements IPetDaoRemote{
    private MobileServiceClient mClient;
    private MobileServiceTable<Pet> mPetTable;

    public PetDaoRemote(MobileServiceClient client) {
        this.mClient = client;
        this.mPetTable = mClient.getTable(Pet.class);
    }

    @Override
    public Pet getByUser(String userId) throws ExecutionException, InterruptedException {
        // When several pets share the user ID, the first in the server's result order is returned;
        // an empty result gives null.
        MobileServiceList<Pet> result = mPetTable.where().field("userid").eq(userId).execute().get();
        return (!result.isEmpty()) ? result.get(0) : null;
    }

    @Override
    public String insert(Pet entity) throws ExecutionException, InterruptedException, MobileServicePushFailedException {
        // The ID is read from the server's returned copy of the row rather than from the argument.
        Pet pet = mPetTable.insert(entity).get();
        return pet.getID();
    }

    @Override
    public void delete(Pet entity) {

    }

    @Override
    public void update(Pet entity) {

    }

    @Override
    public List<Pet> getAll() {
        return null;
    }

    @Override
    public Pet getById(String id) throws ExecutionException, InterruptedException {
        return null;
    }
}

/*
 * Implements the remote data-access contract for Exercise_types entities without a client or table
 * handle. No method contacts a server or keeps state: insert, getAll and getById give null, and
 * delete and update return at once, leaving callers nothing to persist.
 */
package tep.android.unity.dao.tep.android.unity.dao.remote;

import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushFailedException;

import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IExerciseTypesDaoRemote;
import tep.android.unity.models.Exercise_types;

public class ExerciseTypesDaoRemote implements IExerciseTypesDaoRemote {
    @Override
    public String insert(Exercise_types entity) throws ExecutionException, InterruptedException, MobileServicePushFailedException {
        return null;
    }

    @Override
    public void delete(Exercise_types entity) {

    }

    @Override
    public void update(Exercise_types entity) throws ExecutionException, InterruptedException {

    }

    @Override
    public List<Exercise_types> getAll() {
        return null;
    }

    @Override
    public Exercise_types getById(String id) throws ExecutionException, InterruptedException {
        return null;
    }
}

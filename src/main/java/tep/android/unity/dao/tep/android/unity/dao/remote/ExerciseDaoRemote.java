/*
 * Implements the remote exercise data-access contract for Exercise entities. The class holds no
 * client or table and keeps no state, so no method reaches a server: insert, getAll and getById
 * give null, and delete and update return with no effect.
 */
package tep.android.unity.dao.tep.android.unity.dao.remote;

import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushFailedException;

import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IExerciseDaoRemote;
import tep.android.unity.models.Exercise;

public class ExerciseDaoRemote implements IExerciseDaoRemote {
    @Override
    public String insert(Exercise entity) throws ExecutionException, InterruptedException, MobileServicePushFailedException {
        return null;
    }

    @Override
    public void delete(Exercise entity) {

    }

    @Override
    public void update(Exercise entity) {

    }

    @Override
    public List<Exercise> getAll() {
        return null;
    }

    @Override
    public Exercise getById(String id) throws ExecutionException, InterruptedException {
        return null;
    }
}

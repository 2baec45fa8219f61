/*
 * Stores and reads exercises through the client's offline sync table, where each exercise belongs
 * to a user through its userid field. Writes and reads wait on the returned futures, so each call
 * blocks until the local store answers. pull copies one user's rows from the server into the local
 * store. getStepsByToday builds on getAllByUser to total the steps of exercises that started
 * today.
 */
package tep.android.unity.dao.tep.android.unity.dao.local;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IExerciseDaoLocal;
import tep.android.unity.models.Exercise;

/**
 * Local DAO for exercises, backed by the offline sync table; exercises belong to a user by
 * "userid".
 */
public class ExerciseDaoLocal implements IExerciseDaoLocal {

    private MobileServiceSyncTable<Exercise> mExerciseSyncTable;
    private MobileServiceClient mClient;

    public ExerciseDaoLocal(MobileServiceClient mClient) {
        this.mClient = mClient;
        this.mExerciseSyncTable = mClient.getSyncTable(Exercise.class);
    }

    @Override
    public String insert(Exercise entity) throws ExecutionException, InterruptedException {
        // Waits for the local insert. The returned ID is whatever the entity holds afterwards.
        mExerciseSyncTable.insert(entity).get();
        return entity.getID();
    }

    @Override
    public void delete(Exercise entity) throws ExecutionException, InterruptedException {
        mExerciseSyncTable.delete(entity).get();
    }

    @Override
    public void update(Exercise entity) throws ExecutionException, InterruptedException {
        mExerciseSyncTable.update(entity).get();
    }

    @Override
    public MobileServiceList<Exercise> getAll() {
        return null;
    }

    @Override
    public Exercise getById(String id) throws ExecutionException, InterruptedException {
        // The remote table only builds the query. The query runs against the local sync table, so
        // it sees only rows already stored or pulled.
        Query query = mClient.getTable(Exercise.class).where().field("id").eq(id);
        MobileServiceList<Exercise> result = mExerciseSyncTable.read(query).get();
        // The first match, or null when none is stored.
        return (result != null && !result.isEmpty()) ? result.get(0) : null;
    }

    @Override
    public void pullTable(String tableName) throws ExecutionException, InterruptedException {

    }

    @Override
    public List<Exercise> getAllByUser(String userId) throws ExecutionException, InterruptedException {
        return mExerciseSyncTable.read(mClient.getTable(Exercise.class).where().field("userid").eq(userId)).get();
    }

    @Override
    public List<Exercise> getAllByDate(String todayDate, Date today) {
        return null;
    }

    @Override
    public Date getLastExerciseDateTime(String userId) {
        return null;
    }

    @Override
    public Exercise getByDateTime(Date dateTime) {
        return null;
    }

    @Override
    public List<Date> getAllDateTimeByUser(String UserId) {
        return null;
    }

    @Override
    public void pull(String userId) throws ExecutionException, InterruptedException {
        // Fetches the user's rows from the server into the local store and waits until this
        // finishes.
        mExerciseSyncTable.pull(mClient.getTable(Exercise.class).where().field("userid").eq(userId)).get();
    }

    @Override
    public int getStepsByToday(String user_id) throws ExecutionException, InterruptedException {
        // Sums the steps of the user's exercises that started today (local time).
        Calendar now = Calendar.getInstance();
        // One Calendar is reused for each exercise's start time.
        Calendar start = Calendar.getInstance();
        double steps = 0;
        for (Exercise exercise : getAllByUser(user_id)) {
            // Exercises without a start time are skipped rather than counted.
            if (exercise.getStartDateTime() == null) continue;
            start.setTime(exercise.getStartDateTime());
            // A matching year and day of year means the same local calendar day. An exercise at
            // 23:30 yesterday is left out, and one on the same day number a year earlier fails the
            // year check.
            if (start.get(Calendar.YEAR) == now.get(Calendar.YEAR) && start.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                steps += exercise.getSteps();
            }
        }
        // The sum is kept as a double and truncated toward zero when returned. With no exercises
        // today the result is 0.
        return (int) steps;
    }
}

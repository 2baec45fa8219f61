package tep.android.unity.dao;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.models.Exercise;

/**
 * Extends the generic local Exercise access with queries by user and by date, the latest exercise
 * time, a user-scoped pull, and an int step count for today.
 */
public interface IExerciseDaoLocal extends IEntityDaoLocal<Exercise> {
    List<Exercise> getAllByUser(String userId) throws ExecutionException, InterruptedException;
    List<Exercise> getAllByDate(String todayDate, Date today);
    Date getLastExerciseDateTime(String userId);
    Exercise getByDateTime(Date dateTime);
    List<Date> getAllDateTimeByUser(String UserId);
    void pull(String userId) throws ExecutionException, InterruptedException;
    int getStepsByToday(String user_id) throws ExecutionException, InterruptedException;
}

/*
 * Runs in the background for each start intent. It builds four service objects, pulls one of them
 * chosen at random, and then records the current time as the last sync moment through
 * SettingsService. If building any service fails, the error is logged and the run ends before any
 * pull. An InterruptedException or ExecutionException during the pull is logged and skips saving
 * the date. Each start refreshes at most one entity kind, so all four kinds need at least four
 * starts.
 */
package tep.android.unity.Services;

import android.app.IntentService;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.util.Date;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import tep.android.unity.service.ExerciseService;
import tep.android.unity.service.ExerciseTypesService;
import tep.android.unity.service.UserService;
import tep.android.unity.service.UserShopItemService;
import tep.android.unity.service.tep.android.unity.service.implemented.ExerciseServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.ExerciseTypesServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.UserShopItemServiceImpl;

/**
 * Async intent service which synchronizes local
 * databases with remote database.
 * <p></p>
 * It also uses Crashlytics and SettingsService.
 *
 */
public class SyncService extends IntentService {
    public SyncService(String name) {
        super(name);
    }

    /**
     * Android creates an IntentService through its no-argument constructor, and the name passed on
     * is used for the worker thread.
     */
    public SyncService() {super("Sync");}
    @Override
    protected void onHandleIntent(Intent intent) {
        // If any construction throws, nothing is pulled and no sync date is saved.
        ExerciseService exerciseService = null;
        ExerciseTypesService exerciseTypesService = null;
        UserService userService = null;
        UserShopItemService userShopItemService = null;

        //Getting the appropriate instances
        try {
            // Each constructor receives this service as its context, and a throw from one stops
            // the constructors after it from running.
            exerciseService = new ExerciseServiceImpl(this);
            exerciseTypesService = new ExerciseTypesServiceImpl(this);
            userService = new UserServiceImpl(this);
            userShopItemService = new UserShopItemServiceImpl(this);

        } catch (InterruptedException e) {
            Crashlytics.logException(e);
            // Returning here keeps the switch below from running with services that were never
            // assigned.
            return;
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
            return;
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
            return;
        }

        //Choosing a random service which will be pulled
        try {
            Random random = new Random();
            // nextInt(4) yields 0 to 3, one value per case below, so each entity kind is equally
            // likely; a result of 2, for example, pulls only the exercise types.
            int syncEntity = random.nextInt(4);

            switch (syncEntity) {
                case 0:
                    if (exerciseService != null) {
                        exerciseService.pull(this);
                    }
                    break;
                case 1:
                    if (userService != null) {
                        userService.pull(this);
                    }
                    break;
                case 2:
                    if (exerciseTypesService != null) {
                        exerciseTypesService.pull(this);
                    }
                    break;
                case 3:
                    if (userShopItemService != null) {
                        userShopItemService.pull(this);
                    }
                    break;
            }

            //Updating user settings
            SettingsService settingsService = new SettingsService(this);
            // The time is saved after whichever single pull ran, so it marks when one entity kind
            // was last pulled, not all four; it is stored as milliseconds since the epoch.
            settingsService.saveLastSyncedDate(new Date().getTime());

        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        }
    }
}

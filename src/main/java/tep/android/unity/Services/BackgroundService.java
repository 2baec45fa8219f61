/*
 * Lowers the stored pet's health by one on a periodic wake-up and then starts SyncService.
 * onHandleIntent runs only when at least 90 minutes have passed since the last successful save. It
 * builds the user and pet services and launches GetPetByUserIDLocalTask, which reads the pet,
 * lowers its health and hands it to PetUpdateLocalTask. That task saves the pet, may post a hunger
 * notification, records the save time, starts SyncService and then releases the CountDownLatch
 * that onHandleIntent waits on. The shared settings preferences carry the last user email, the
 * last save time and the exercise flag.
 */
package tep.android.unity.Services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import tep.android.unity.R;
import tep.android.unity.SplashActivity;
import tep.android.unity.models.Pet;
import tep.android.unity.service.PetService;
import tep.android.unity.service.UserService;
import tep.android.unity.service.tep.android.unity.service.implemented.PetServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;

public class BackgroundService extends IntentService {

    private UserService mUserService;
    private PetService mPetService;
    SharedPreferences settings;
    /**
     * Counted down once by PetUpdateLocalTask after it starts SyncService; a new latch is made for
     * each intent that gets past the time check.
     */
    private CountDownLatch mDone;
    private static final String PREFS_NAME = "Tep";

    public BackgroundService(String name) {
        super(name);
    }

    /**
     * Used when the system starts the service; "Sync" names the IntentService worker thread.
     */
    public BackgroundService() {
        super("Sync");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Private "Tep" preferences, read by onHandleIntent and by both tasks, so this must be set
        // before any intent is handled.
        settings   = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Date now = new Date();
        // A missing lastSyncedDate defaults to 0, so the first run sees a very large gap and goes
        // ahead.
        long diff = now.getTime() - settings.getLong("lastSyncedDate", 0);
        long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);

        // The receiver fires every 20 minutes, but health drops only once at least 90 minutes have
        // passed since the last successful save; e.g. after a save, the runs at 20 to 80 minutes
        // skip and the run at 100 minutes proceeds.
        if(diffMinutes>=90) {

            // Either service may stay null if its constructor throws; only the pet service is
            // checked below.
            try {
                mUserService = new UserServiceImpl(this);
                mPetService = new PetServiceImpl(this);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (MobileServiceLocalStoreException e) {
                Crashlytics.logException(e);
            }

            // Without a stored user email or the pet service nothing is loaded or decremented.
            String userID = settings.getString("lastUserEmail", null);
            if (!TextUtils.isEmpty(userID) && mPetService != null) {
                mDone = new CountDownLatch(1);
                new GetPetByUserIDLocalTask().execute(userID);
                try {
                    // Keeps the service until the tasks have saved the pet and started the sync
                    mDone.await();
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    private class GetPetByUserIDLocalTask extends AsyncTask<String, Void, Pet> {

        @Override
        protected Pet doInBackground(String... params) {

            String userid = params[0];

            Pet pet = null;
            try {
                pet = mPetService.getByUserIdLocalAsync(userid);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }

            return pet;
        }

        @Override
        protected void onPostExecute(Pet pet) {
            super.onPostExecute(pet);

            //Pet loses health due to inactivity, never below zero; without a pet nothing is saved
            if(pet != null && pet.getHealth() - 1 >0) {
                // E.g. health 30 becomes 29; the cast to int drops any fraction left after
                // subtracting one.
                pet.setHealth((int) (pet.getHealth() - 1));
            } else if(pet != null && pet.getHealth() - 1 <=0) {
                // Health of 1 or less ends at exactly 0, e.g. 1 gives 0 rather than a negative
                // value.
                pet.setHealth(0);
            }

            // A null pet is still passed on, so PetUpdateLocalTask runs, starts SyncService and
            // counts the latch down.
            new PetUpdateLocalTask().execute(pet);
        }
    }

    private class PetUpdateLocalTask extends AsyncTask<Pet, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Pet... pet) {

            // Stays false when the pet is null or saving throws, which leaves lastSyncedDate
            // unchanged so the next alarm tries again.
            Boolean isSynced = false;

            if(pet[0] != null) {
                try {

                    //UPDATE PET
                    mPetService.updateLocalAsync(pet[0]);
                    isSynced = true;

                    //LET USER KNOW
                    if(pet[0].getHealth()==30 || pet[0].getHealth()==25 || pet[0].getHealth()==20 || pet[0].getHealth()<10) {
                        checkNotificationSettings();
                    }

                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                    isSynced = false;
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                    isSynced = false;
                }
            }

            return isSynced;
        }

        private void checkNotificationSettings() {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(BackgroundService.this);
            // The exercise flag comes from the private "Tep" preferences, while the notification
            // switch comes from the default preferences and counts as on unless set.
            boolean isExerciseOn = settings.getBoolean("isExerciseRunning", false);
            boolean isNotificationOn = sharedPrefs.getBoolean("prefIsNotificationOn", true);

            //Only notify if exercise is off and notification is on
            if(isNotificationOn && !isExerciseOn) {
                buildNotification();
            }
        }

        @Override
        protected void onPostExecute(Boolean isSynced) {
            super.onPostExecute(isSynced);
            // Only a successful save moves the 90-minute window forward.
            if (isSynced) {

                Date date = new Date();

                //Update the update check date
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("lastSyncedDate", date.getTime());
                editor.commit();
            }

            // SyncService starts whether or not the save worked, and the latch is released last,
            // so onHandleIntent returns only after that.
            Intent sync = new Intent(BackgroundService.this, SyncService.class);
            startService(sync);
            mDone.countDown();
        }
    }

    private void buildNotification() {

        // Always posted under id 1, so a later hunger notice replaces one still shown; tapping it
        // opens SplashActivity.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification_icon)
                        .setContentTitle("Tep")
                        .setContentText("Feed me, please. I'm starving!");

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, SplashActivity.class);

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(resultPendingIntent);

        int mNotificationId = 1;

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());

    }

}

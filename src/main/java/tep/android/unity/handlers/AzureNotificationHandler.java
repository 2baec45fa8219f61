/*
 * Turns incoming push messages into a status-bar notification that opens MainActivity. onReceive
 * stores the Context in ctx first, because sendNotification and the background UpdateUserTask read
 * that field instead of taking a parameter. A non-empty message is shown, may grant points to the
 * local user, and is followed by a pull of shop items into the local store. An empty message is
 * shown only if a preference allows it, and a null one is ignored. Store failures go to
 * Crashlytics and never reach the caller.
 */
package tep.android.unity.handlers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;
import com.microsoft.windowsazure.notifications.NotificationsHandler;

import java.util.concurrent.ExecutionException;

import tep.android.unity.MainActivity;
import tep.android.unity.R;
import tep.android.unity.models.User;
import tep.android.unity.service.UserService;
import tep.android.unity.service.UserShopItemService;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.UserShopItemServiceImpl;

public class AzureNotificationHandler extends NotificationsHandler {
    /**
     * Every notification is posted with this same id, so each new message replaces the one still
     * showing instead of stacking beside it.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    /**
     * Set at the start of each onReceive. The task reads it only when it runs, so it sees the
     * Context of the latest message received.
     */
    Context ctx;

    @Override
    public void onReceive(Context context, Bundle bundle) {
        ctx = context;

        // Reads the payload's "message" key. A null value skips every branch below, so nothing is
        // shown or synced.
        String nhMessage = bundle.getString("message");
        if (nhMessage != null) {
            if (!nhMessage.equals("") && !nhMessage.equals("")) {
                // trigger task to update the local user's number of points
                if (nhMessage.equals("Congratz! You already have 1 friends on board! Let's collect your reward!"))
                {
                    // Only this one exact text grants points. 1000 is passed as params[0] and
                    // added to the stored total, so a user at 250 ends at 1250. The task may
                    // finish after the notification and pull below.
                    new UpdateUserTask().execute(1000);
                }
                sendNotification(nhMessage);
                // The pull runs after the notification is posted, so a store failure is only
                // logged and the message is still shown.
                try {
                    // Sync the local store so that the elements in the local are updated.
                    UserShopItemService userShopItemService = new UserShopItemServiceImpl(context);
                    userShopItemService.pull(context);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (MobileServiceLocalStoreException e) {
                    Crashlytics.logException(e);
                }
            } else {
                // empty message: only shown when the wearable notification preference is on
                boolean isSummaryNotiOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefIsWearableNotificationOn", true);
                // The preference defaults to true, so if it was never set the empty notification
                // is still posted.
                if (isSummaryNotiOn) {
                    sendNotification(nhMessage);
                }
            }
        }
    }

    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                new Intent(ctx, MainActivity.class), 0);

        // the sound
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.ic_notification_icon)
                        .setContentTitle("Tep")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg)
                        .setSound(alarmSound);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Adds params[0] points to the locally stored user whose id is the last email saved in settings.
     * Only the local store is changed.
     */
    private class UpdateUserTask extends AsyncTask<Integer, Void, Void> {

        /**
         * Each step stops quietly on failure. If the service can't be built, userService stays
         * null and the lookup is skipped. If no user is found, nothing is written. Exceptions go
         * only to Crashlytics, and the task returns null in every case.
         */
        @Override
        protected Void doInBackground(Integer... params) {
            int points = params[0];
            UserService userService = null;
            try {
                userService = new UserServiceImpl(ctx);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (MobileServiceLocalStoreException e) {
                Crashlytics.logException(e);
            }
            //Find the User locally
            User updateUser = null;
            SettingsService setService = new SettingsService(ctx);
            // The last saved email is used directly as the user's id for the local lookup.
            String userID = setService.getLastUserEmail();
            try {
                if(userService != null) {
                    updateUser = userService.getByIdLocalAsync(userID);
                }
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            //If the User is found, add the earned points and update locally
            if(updateUser != null) {
                updateUser.setPoints(updateUser.getPoints() + points);
                try {
                    userService.updateLocalAsync(updateUser);
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }
            }
            return null;
        }
    }
}

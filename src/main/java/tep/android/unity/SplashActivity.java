package tep.android.unity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.microsoft.windowsazure.notifications.NotificationsManager;

import tep.android.unity.Services.BackgroundServiceReceiver;
import tep.android.unity.handlers.AzureNotificationHandler;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;

/**
 * Launcher screen. Starts the pet-hunger alarm, registers the push handler and then opens
 * MainActivity for a stored user or WelcomeActivity when no one has logged in yet.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Project number the push registration is made with.
     */
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // BackgroundServiceReceiver schedules BackgroundService on the alarm, as it does on boot.
        sendBroadcast(new Intent(this, BackgroundServiceReceiver.class));

        // Registered on every launch, before the screen is chosen, so pushes are handled whether
        // or not a user has logged in.
        NotificationsManager.handleNotifications(this, SENDER_ID, AzureNotificationHandler.class);

        SettingsService settingsService = new SettingsService(this);
        Intent next;
        // A missing or empty stored email counts as nobody logged in.
        if (TextUtils.isEmpty(settingsService.getLastUserEmail())) {
            next = new Intent(this, WelcomeActivity.class);
        } else {
            next = new Intent(this, MainActivity.class);
        }
        // The login and sign-up screens that led here are dropped from the task.
        next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(next);
        finish();
    }
}

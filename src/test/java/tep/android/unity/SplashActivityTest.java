/*
 * Checks where the launcher screen sends the user. It builds SplashActivity through its full
 * lifecycle, expects it to finish itself, and reads the activity it started from the application's
 * record. The first launch has nothing stored; the second comes after an email is saved through
 * SettingsService.
 */
package tep.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;

/**
 * The launcher routes to Welcome without a stored user and to Main with one.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Each call builds a fresh SplashActivity. getNextStartedActivity takes the oldest recorded
     * start off the list, so two launches in one test each read their own intent, in order.
     */
    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void routesByStoredUser() {
        assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());

        // The order matters: saving the email before the first launch would send both launches to
        // Main.
        new SettingsService(RuntimeEnvironment.getApplication()).setSPEmail("ann@example.com");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}

/*
 * Robolectric tests for the app's background work: the alarm-driven hunger service that lowers the
 * pet's health and posts reminders, the music service that picks a track from the pet's health,
 * and push messages that reward the user and pull shop items. Every test runs against the backend
 * from the BACKEND class rule and reads and writes the same local store the services use. The
 * helpers chain together: tick saves a health value, runHungerService runs one service pass to its
 * self-stop, and pet() and notifications() read back what that pass left.
 */
package tep.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tep.android.unity.MainScreenTest.await;
import static tep.android.unity.MainScreenTest.context;
import static tep.android.unity.MainScreenTest.startedService;
import static tep.android.unity.MainScreenTest.storeUserAndPet;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tep.android.unity.Services.BackgroundMusicService;
import tep.android.unity.Services.BackgroundService;
import tep.android.unity.Services.SyncService;
import tep.android.unity.models.Pet;
import tep.android.unity.models.UserShopItem;
import tep.android.unity.service.tep.android.unity.service.implemented.PetServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.UserShopItemServiceImpl;
import tep.android.unity.utils.AzureProfileManager;

/**
 * The pet gets hungry, background music, push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * The user id for every test; pet() and tick() find the stored pet by it.
     */
    private static final String EMAIL = "pet@example.com";
    /**
     * A JUnit class rule, so the backend from AppHost.backend() is set up once around all tests in
     * the class.
     */
    @ClassRule
    public static final ExternalResource BACKEND = AppHost.backend();

    /**
     * The Robolectric shadow of this manager lists the notifications posted so far, which tick and
     * the tests read.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads the pet from the local store on each call, so it shows what the service last wrote,
     * not an object held by the test.
     */
    private static Pet pet() throws Exception {
        return new PetServiceImpl(context()).getByUserIdLocalAsync(EMAIL);
    }

    /** Runs BackgroundService as its alarm starts it; returns once it stopped, having saved its run. */
    private static void runHungerService(Intent intent) throws Exception {
        // Removing the key first makes the check after the run prove that this run saved it, not
        // an earlier one.
        context().getSharedPreferences("Tep", 0).edit().remove("lastSyncedDate").commit();
        // startCommand(0, 1) passes flags 0 and start id 1, as a single alarm start would.
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
        // The service finishes its work off the calling thread, so this polls until it has called
        // stopSelf.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(context().getSharedPreferences("Tep", 0).contains("lastSyncedDate"));
    }

    /** One hunger tick from the given health: the health after it, and "notified" or "quiet". */
    private static String tick(int health) throws Exception {
        // The health is written to the stored pet before the run, because the service reads the
        // pet from the store, not from this object.
        Pet pet = pet();
        pet.setHealth(health);
        new PetServiceImpl(context()).updateLocalAsync(pet);
        // Clearing notifications from earlier ticks makes the isEmpty check reflect this tick
        // alone.
        notifications().cancelAll();
        runHungerService(new Intent(context(), BackgroundService.class));
        // The pet is read again after the run; for example, tick(31) drops health to 30 and posts
        // a reminder, giving "30 notified".
        return (int) pet().getHealth() + (shadowOf(notifications()).getAllNotifications().isEmpty() ? " quiet" : " notified");
    }

    @Test
    public void bootSetsAlarmThatMakesThePetHungry() throws Exception {
        storeUserAndPet(EMAIL, 31);
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        // The boot receiver may schedule the alarm asynchronously, so this waits for it to appear.
        await(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 20 minutes in milliseconds: 20 × 60 × 1000 = 1,200,000.
        assertEquals(20 * 60 * 1000, alarm.interval);

        // Firing the alarm leaves the service start to the host, so the started intent is then run
        // as the service itself.
        alarms.fireAlarm(alarm);
        runHungerService(startedService(BackgroundService.class));
        // One pass lowers the health by one, from 31 to 30.
        assertEquals(30, (int) pet().getHealth());
        // The hunger reminder is posted under id 1.
        Notification hungry = shadowOf(notifications()).getNotification(1);
        assertEquals("Feed me, please. I'm starving!", hungry.extras.getString(Notification.EXTRA_TEXT));
        // The result is unused; the call checks that the hunger pass went on to start SyncService.
        startedService(SyncService.class);
    }

    @Test
    public void hungerStopsAtZeroAndNotifiesAtThresholds() throws Exception {
        // The stored health of 50 is overwritten by each tick before its run.
        storeUserAndPet(EMAIL, 50);
        // Health stops at zero: a tick from 1 and a tick from 0 both end at 0, and both notify.
        assertEquals("0 notified", tick(1));
        assertEquals("0 notified", tick(0));
        // Ticks that end on 30, 25, 20 or below 10 notify; ticks that end on 10 or 26 stay quiet.
        assertEquals("30 notified", tick(31));
        assertEquals("25 notified", tick(26));
        assertEquals("20 notified", tick(21));
        assertEquals("9 notified", tick(10));
        assertEquals("10 quiet", tick(11));
        assertEquals("26 quiet", tick(27));

        // While an exercise runs, the health still drops but no reminder is posted.
        new SettingsService(context()).saveIsExerciseRunning(true);
        assertEquals("30 quiet", tick(31));
        new SettingsService(context()).saveIsExerciseRunning(false);
        // Turning the notification preference off also keeps the tick quiet.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("prefIsNotificationOn", false).commit();
        assertEquals("30 quiet", tick(31));

        // within 90 minutes of the last drop the health stays
        ServiceController<BackgroundService> again = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        // This run keeps lastSyncedDate from the previous tick, so it counts as too soon after the
        // last drop.
        await(() -> shadowOf(again.get()).isStoppedBySelf());
        assertEquals(30, (int) pet().getHealth());
    }

    @Test
    public void hungerTickWithoutPetStillStartsSync() throws Exception {
        // A signed-in email with no stored pet.
        new SettingsService(context()).setSPEmail("nopet@example.com");
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        // The pass must reach the sync start even though it found no pet to update.
        startedService(SyncService.class);
    }

    @Test
    public void musicPlaysHappyOrSickTrackWithFade() throws Exception {
        // Robolectric's media player shadow prepares only sources with registered media info, so
        // both raw tracks get a 60-second entry.
        for (int track : new int[]{R.raw.happy, R.raw.sick}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://tep.android.unity/" + track),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each player's shadow as it is created, so players.size() counts players made
        // and the index gives their order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // A health of 51 picks the happy track; the second run at 50 picks the sick one.
        storeUserAndPet(EMAIL, 51);

        ServiceController<BackgroundMusicService> music = Robolectric.buildService(BackgroundMusicService.class).create().startCommand(0, 1);
        // A left volume of 1 means the fade-in has reached full level.
        await(() -> players.size() == 1 && players.get(0).getLeftVolume() == 1f);
        assertEquals(R.raw.happy, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        music.destroy();
        // Destroying the service releases its player, taking it to END.
        await(() -> players.get(0).getState() == ShadowMediaPlayer.State.END);

        Pet pet = pet();
        pet.setHealth(50);
        new PetServiceImpl(context()).updateLocalAsync(pet);
        Robolectric.buildService(BackgroundMusicService.class).create().startCommand(0, 1);
        await(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(R.raw.sick, players.get(1).getSourceResId());

        // With music off the service creates no player, so the count stays at 2.
        new SettingsService(context()).setIsMusicOn(context(), false);
        Robolectric.buildService(BackgroundMusicService.class).create().startCommand(0, 1);
        assertEquals(2, players.size());

        // a service stopped before the pet is loaded starts no player
        new SettingsService(context()).setIsMusicOn(context(), true);
        // The private player field is read by reflection to check that none was made.
        Field player = BackgroundMusicService.class.getDeclaredField("player");
        player.setAccessible(true);
        List<Runnable> lookups = new ArrayList<>();
        // AsyncTask work is queued into lookups instead of being run, so the service can be
        // destroyed before its pet lookup runs.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        BackgroundMusicService stopped = Robolectric.buildService(BackgroundMusicService.class).create().startCommand(0, 1).destroy().get();
        // The lookups run only after destroy, and idling the main looper then delivers their
        // results to the stopped service.
        lookups.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player.get(stopped));
    }

    @Test
    public void pushMessageNotifiesRewardsAndPullsShopItems() throws Exception {
        storeUserAndPet(EMAIL, 80);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The row is inserted straight into the remote table, so the app has no local copy yet.
        new MobileServiceClient(AzureProfileManager.getUrl(), AzureProfileManager.getKey(), context())
                .getTable(UserShopItem.class).insert(new UserShopItem(null, "cap_03", EMAIL, null)).get();
        // Local shop items are keyed by the upper-cased item id, so the row inserted as cap_03
        // would appear under CAP_03.
        assertNull(new UserShopItemServiceImpl(context()).getAllByUserId(EMAIL).get("CAP_03"));

        String referral = "Congratz! You already have 1 friends on board! Let's collect your reward!";
        // A broadcast with the C2DM receive action and the app's package as category reaches the
        // push receiver, carrying the referral text.
        context().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("tep.android.unity").putExtra("message", referral));
        // The reward is applied asynchronously; this waits until the stored points reach 1100.
        await(() -> new UserServiceImpl(context()).getByIdLocalAsync(EMAIL).getPoints() == 1100);
        Notification posted = shadowOf(notifications()).getNotification(1);
        assertEquals(referral, posted.extras.getString(Notification.EXTRA_TEXT));
        // The push also pulled the remote shop items, so the row inserted above is now stored
        // locally.
        assertEquals(EMAIL, new UserShopItemServiceImpl(context()).getAllByUserId(EMAIL).get("CAP_03"));
    }
}

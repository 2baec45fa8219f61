/*
 * Robolectric tests that drive MainActivity as a user would and read the results back through the
 * app's own services, preferences and the recorded UnityPlayer messages. Users and pets are stored
 * with storeUserAndPet before an activity is built, and the activity loads them on its own
 * background tasks. The await helper polls a condition while idling the main looper, so each check
 * waits for those tasks. startedService and nextStarted take entries from Robolectric's queues of
 * started services and activities. MoreScreensTest imports context, storeUserAndPet, await and
 * startedService statically from here.
 */
package tep.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import tep.android.unity.Services.BackgroundMusicService;
import tep.android.unity.Services.GiraffeScreenshotGenerator;
import tep.android.unity.Services.SyncService;
import tep.android.unity.models.Pet;
import tep.android.unity.models.User;
import tep.android.unity.service.tep.android.unity.service.implemented.PetServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;

/**
 * The main screen, sync and the shared screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * As a JUnit class rule, the resource's before step runs once before this class's tests and
     * its after step runs once after them.
     */
    @ClassRule
    public static final ExternalResource BACKEND = AppHost.backend();

    /**
     * The Robolectric application, passed as the Context to every service constructor in these
     * tests.
     */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A user with a pet of the given health, stored locally as the app stores them, and logged in. */
    static User storeUserAndPet(String email, int health) throws Exception {
        User user = new User();
        user.setID(email);
        // Every user made here starts with 100 points.
        user.setPoints(100);
        new UserServiceImpl(context()).addLocalAsync(user);
        Pet pet = new Pet("Gina");
        pet.setUserId(email);
        pet.setHealth(health);
        new PetServiceImpl(context()).addLocalAsync(pet);
        // The stored email is what the activity looks up; the last block of the main-screen test
        // shows that an email with no stored user sends the app to the login.
        new SettingsService(context()).setSPEmail(email);
        return user;
    }

    /** Lets the app's background tasks and the main looper run until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked once before any sleep, so one that already holds returns at
        // once.
        boolean met = condition.call();
        // At most 500 rounds of a 20 ms sleep, about ten seconds of real time before giving up.
        for (int i = 0; i < 500 && !met; i++) {
            Thread.sleep(20);
            // The sleep gives background threads time to finish, and idling then runs whatever
            // they posted to the main thread, such as setting the pet name.
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.call();
        }
        assertTrue("timed out", met);
    }

    /** Draws frames as a device would, so the drawer's slide runs to its end. */
    private static void frames(View decor) {
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws on a zero
        // width or height, so the activity must already be set up.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // 30 frames of 50 ms advance 1.5 s of looper time, and each draw lets the drawer's
        // animation take its next step.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(bitmap));
        }
    }

    /** The intent of the next start of the service, once the app's tasks have made it. */
    static Intent startedService(Class<?> service) throws Exception {
        // A one-element array, because the lambda can only capture effectively final variables,
        // but it must hand the found intent back.
        final Intent[] found = new Intent[1];
        await(() -> {
            // Each getNextStartedService call removes that entry from the queue, so non-matching
            // starts are consumed and dropped while scanning for the wanted class.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                // A mismatch leaves the slot null, so the loop goes on to the next queued start or
                // ends when the queue is empty.
                found[0] = service.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns the class name of the next started activity, its action when the intent names no
        // component (the feedback button's ACTION_VIEW), or null when nothing was started.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void mainScreenShowsPetAndOpensDrawerScreens() throws Exception {
        storeUserAndPet("main@example.com", 40);
        new SettingsService(context()).setHatName("cap_02");
        // Messages sent to Unity build up across the run, so the count now marks where this
        // activity's messages begin.
        int sent = UnityPlayer.getSentMessages().size();
        // setup takes the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        final TextView petName = (TextView) main.findViewById(R.id.txtPetnameOnActionBar);
        // The pet name is filled in once the stored pet has loaded, so waiting for it means the
        // load is done.
        await(() -> "Gina".contentEquals(petName.getText()));
        assertNotNull(((ImageView) main.findViewById(R.id.hearth_image)).getDrawable());

        // Only the messages sent since the activity was built: the stored hat cap_02 and health 40
        // must both be among them.
        List<String> unity = UnityPlayer.getSentMessages().subList(sent, UnityPlayer.getSentMessages().size());
        assertTrue(unity.toString(), unity.contains("GOD_object.Set_Hat(cap_02)"));
        assertTrue(unity.toString(), unity.contains("GOD_object.Set_Health(40)"));

        // With a living pet the heart opens ShopActivityV2; the dead-pet case further down opens
        // DiedShopActivity instead.
        main.findViewById(R.id.btnHearth).performClick();
        assertEquals(ShopActivityV2.class.getName(), nextStarted());

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        View decor = main.getWindow().getDecorView();
        // Parallel arrays: tapping the drawer row at index i must start the screen at the same
        // index.
        int[] rows = {R.id.shop_button, R.id.diary_button, R.id.wearables_button, R.id.settings_button};
        Class<?>[] screens = {ShopActivityV2.class, DiaryActivity.class, WearablesActivity.class, SettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            drawer.openDrawer(GravityCompat.START);
            // The drawer is opened and drawn to the end of its slide before the row is tapped.
            frames(decor);
            main.findViewById(rows[i]).performClick();
            // Frames after the tap run the drawer's close to its end before the started activity
            // is read.
            frames(decor);
            assertEquals(screens[i].getName(), nextStarted());
        }
        main.findViewById(R.id.invite_button).performClick();
        assertEquals(InviteActivity.class.getName(), nextStarted());
        main.findViewById(R.id.btnFeedback).performClick();
        // Feedback starts an implicit ACTION_VIEW intent with no component, so nextStarted returns
        // its action.
        assertEquals(Intent.ACTION_VIEW, nextStarted());

        main.findViewById(R.id.screenshot_button).performClick();
        assertTrue(UnityPlayer.getSentMessages().contains("GOD_object.OwnSaveScreenShot()"));

        // back from a screen, the drawer opened and closed with no choice, then the app left: music stops
        controller.pause().resume();
        drawer.openDrawer(GravityCompat.START);
        frames(decor);
        drawer.closeDrawers();
        frames(decor);
        controller.pause();
        // Only the first stop in Robolectric's queue is read, and it must be the music service.
        assertEquals(BackgroundMusicService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        // a dead pet sends the heart to the died shop, and the rate dialog is due after 10 days
        storeUserAndPet("dead@example.com", 0);
        context().getSharedPreferences("RateMeMaybe", 0).edit()
                .putLong("firstLaunchTime", System.currentTimeMillis() - 11L * 24 * 60 * 60 * 1000).commit();
        final MainActivity dead = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Do you like Tep?", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        dead.findViewById(R.id.btnHearth).performClick();
        assertEquals(DiedShopActivity.class.getName(), nextStarted());

        // a stored email without a user opens the login
        new SettingsService(context()).setSPEmail("nobody@example.com");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The redirect follows an asynchronous lookup of the user, so it is awaited rather than
        // read at once.
        await(() -> LoginActivity.class.getName().equals(nextStarted()));
    }

    @Test
    public void drawerSyncPushesPendingAndSavesSyncTime() throws Exception {
        User user = storeUserAndPet("sync@example.com", 80);
        // The user is stored remotely with 100 points, then changed locally to 700, so the local
        // copy holds a change the backend lacks.
        new UserServiceImpl(context()).addRemoteAsync(user);
        user.setPoints(700);
        new UserServiceImpl(context()).updateLocalAsync(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.sync_button).performClick();
        Intent sync = startedService(SyncService.class);
        // Robolectric records the start but does not run the service, so the test builds
        // SyncService from the captured intent and calls onStartCommand with flags 0 and start id
        // 1.
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        // lastSyncTime in the "Tep" preferences is written when the sync ends, so it marks that
        // the push is complete.
        await(() -> context().getSharedPreferences("Tep", 0).contains("lastSyncTime"));
        assertEquals(700, new UserServiceImpl(context()).getByIdRemoteAsync("sync@example.com").getPoints());
        assertEquals("Just now", ((TextView) main.findViewById(R.id.last_sync_time)).getText().toString());
    }

    @Test
    public void syncTimeTextCountsWholeMinutesAndHours() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView text = (TextView) controller.get().findViewById(R.id.last_sync_time);
        // Before any sync time is saved, the text reads "Just now".
        assertEquals("Just now", text.getText().toString());
        // Time counts in whole units, e.g. 125 minutes is 2 whole hours with 5 minutes dropped,
        // giving "2 hours ago"; 60 minutes is the first value shown in hours.
        long[] minutesAgo = {1, 59, 60, 125};
        String[] shown = {"1 minute ago", "59 minutes ago", "1 hour ago", "2 hours ago"};
        for (int i = 0; i < minutesAgo.length; i++) {
            new SettingsService(context()).saveLastSyncedDate(System.currentTimeMillis() - minutesAgo[i] * 60 * 1000);
            // Pausing and resuming makes the activity read the saved time again and redraw the
            // text.
            controller.pause().resume();
            assertEquals(shown[i], text.getText().toString());
        }
    }

    @Test
    public void screenshotIsSharedFromEngineAndGenerator() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // saveToGallery is private and static and takes an Object, so it is reached by reflection
        // and invoked with a null receiver.
        Method saveToGallery = MainActivity.class.getDeclaredMethod("saveToGallery", Object.class);
        saveToGallery.setAccessible(true);
        saveToGallery.invoke(null, "/sdcard/Pictures/giraffe.png");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is a chooser; the actual share intent is wrapped inside it under
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File("/sdcard/Pictures/giraffe.png")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        Robolectric.buildService(GiraffeScreenshotGenerator.class, new Intent(context(), GiraffeScreenshotGenerator.class))
                .create().startCommand(0, 1);
        // The generator works in the background, so the test waits until its chooser appears
        // before taking it off the queue.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File png = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), png.getParentFile());
        assertTrue(png.length() > 0);
        // the image is as big as the screen the view is laid out on
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill in only the width and height without decoding
        // pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png.getPath(), size);
        DisplayMetrics screen = context().getResources().getDisplayMetrics();
        // Both sizes are compared as "WxH" strings so a failure shows both dimensions at once.
        assertEquals(screen.widthPixels + "x" + screen.heightPixels, size.outWidth + "x" + size.outHeight);
    }
}

/*
 * Robolectric tests for the invite, settings, wearables, level and calendar screens, reusing
 * MainScreenTest's storage and waiting helpers. checkmarks waits until the invite screen's three
 * check images have been replaced. It then renders each one and samples its centre pixel, turning
 * the referral count into a string such as "x--". tapPreference clicks a settings row by key, and
 * the settings test then reads the default SharedPreferences and SettingsService getters. The
 * invite test also checks that the referral id stored locally matches the remote one and the
 * shared link.
 */
package tep.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tep.android.unity.MainScreenTest.await;
import static tep.android.unity.MainScreenTest.context;
import static tep.android.unity.MainScreenTest.startedService;
import static tep.android.unity.MainScreenTest.storeUserAndPet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import me.nlmartian.silkcal.DayPickerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import tep.android.unity.Services.BackgroundMusicService;
import tep.android.unity.models.User;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;

/**
 * Invite, settings, wearables, the level screen and the calendar test screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    /**
     * Class-level resource, started once before this class's tests and ended once after them.
     */
    @ClassRule
    public static final ExternalResource BACKEND = AppHost.backend();

    /** The three referral checkmarks once the user is loaded: "x" filled, "-" blank. */
    private static String checkmarks(final Activity invite) throws Exception {
        // The order of the ids sets the order of the characters in the returned string.
        final int[] ids = {R.id.invite_check_first, R.id.invite_check_third, R.id.invite_check_fifth};
        // Glide clears the layout's images once the user is loaded, then sets its own when decoded
        await(() -> {
            for (int id : ids) {
                Drawable image = ((ImageView) invite.findViewById(id)).getDrawable();
                // A null image means it has been cleared; a BitmapDrawable is taken as one not yet
                // replaced; either keeps the wait going.
                if (image == null || image instanceof BitmapDrawable) {
                    return false;
                }
            }
            return true;
        });
        StringBuilder marks = new StringBuilder();
        // The builder is cleared on each pass, so only the second pass's reading is returned.
        for (int pass = 0; pass < 2; pass++) {
            // the first drawing starts Glide's cross-fade, the second shows where it ends
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            marks.setLength(0);
            for (int id : ids) {
                View check = invite.findViewById(id);
                Bitmap bitmap = Bitmap.createBitmap(check.getWidth(), check.getHeight(), Bitmap.Config.ARGB_8888);
                check.draw(new Canvas(bitmap));
                // A pixel of 0 is fully transparent, so any drawn colour at the centre counts as a
                // filled check.
                marks.append(bitmap.getPixel(check.getWidth() / 2, check.getHeight() / 2) != 0 ? "x" : "-");
            }
        }
        return marks.toString();
    }

    @Test
    public void inviteGivesReferralIdAndSharesLink() throws Exception {
        String email = "invite@example.com";
        User user = storeUserAndPet(email, 80);
        Activity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // Called only for its wait until the user is loaded; the marks themselves are not used
        // here.
        checkmarks(invite);

        // while the backend lacks the user, each tap fails: no id it did not store is shared
        for (int tap = 1; tap <= 2; tap++) {
            invite.findViewById(R.id.share_button).performClick();
            // The loop variable changes, so a final copy is made for the lambda to capture.
            final int taps = tap;
            // The failure text must be shown once per tap, so after the second tap two copies are
            // expected.
            await(() -> Collections.frequency(AppHost.shownTexts(invite), "\u2717 Generating ID") == taps);
        }
        new UserServiceImpl(context()).addRemoteAsync(user);
        invite.findViewById(R.id.share_button).performClick();
        // The share runs asynchronously, so the test waits until an activity start is queued.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String referral = new UserServiceImpl(context()).getByIdLocalAsync(email).getmReferralLink();
        assertNotNull(referral);
        // The id stored locally must be the same one the backend holds.
        assertEquals(referral, new UserServiceImpl(context()).getByIdRemoteAsync(email).getmReferralLink());
        assertEquals("http://invite.example/join?uid=" + referral, share.getStringExtra(Intent.EXTRA_TEXT));
        File image = new File(Environment.getExternalStorageDirectory(), "referral.jpg");
        assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The file's length must be non-zero, so an image was actually written, not just named.
        assertTrue(image.length() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void referralCheckmarksFollowTheCount() throws Exception {
        User user = storeUserAndPet("count@example.com", 80);
        // Checks fill at counts 1, 3 and 5: e.g. count 4 has passed 1 and 3 but not 5, giving
        // "xx-".
        String[] marks = {"---", "x--", "x--", "xx-", "xx-", "xxx"};
        for (int count = 0; count < marks.length; count++) {
            user.setmReferralCount(count);
            new UserServiceImpl(context()).updateLocalAsync(user);
            // A new activity is built for each count, so each reads the count just stored.
            assertEquals("count " + count, marks[count], checkmarks(Robolectric.buildActivity(InviteActivity.class).setup().get()));
        }
    }

    /** Taps the preference with the key in the settings list, as a user does. */
    private static void tapPreference(SettingsActivity settings, String key) {
        // The settings rows are read from the ListView with the framework's list id.
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only Preference items whose key matches are tapped, and every matching row is
            // tapped.
            if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
                list.performItemClick(null, i, 0);
                // The looper is advanced so the dialog or toggle the tap starts has run before the
                // caller reads it.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
    }

    @Test
    public void settingsWriteTheValuesTheCodeReads() throws Exception {
        new SettingsService(context()).setSPEmail("settings@example.com");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());

        tapPreference(settings, "prefDistanceUnits");
        // The second choice of the distance list stores "mi"; below, the first weight choice
        // stores "kg".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("mi", prefs.getString("prefDistanceUnits", null));
        tapPreference(settings, "prefWeightUnits");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("kg", prefs.getString("prefWeightUnits", null));

        SettingsService settingsService = new SettingsService(context());
        // The waiting consumes the music service's earlier start, so the final call must find a
        // new one.
        startedService(BackgroundMusicService.class);
        for (String key : new String[]{"prefIsAudioCoachOn", "prefIsMusicOn", "prefIsAudioOn", "prefIsNotificationOn"}) {
            tapPreference(settings, key);
            // A default of true makes a missing key fail as well as a value still on.
            assertFalse(key, prefs.getBoolean(key, true));
        }
        assertFalse(settingsService.getIsAudioCoachOn(context()) || settingsService.getIsMusicOn(context()) || settingsService.getIsSoundOn(context()));
        // the music service is started again to read its setting
        startedService(BackgroundMusicService.class);
    }

    @Test
    public void wearablesSaveConnectedStates() {
        WearablesActivity wearables = Robolectric.buildActivity(WearablesActivity.class).setup().get();
        // Fitbit is tapped once and ends "yes"; Jawbone is tapped twice, on then off again, and
        // ends "no".
        wearables.findViewById(R.id.fitbit_switch).performClick();
        wearables.findViewById(R.id.jawbone_switch).performClick();
        wearables.findViewById(R.id.jawbone_switch).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
        assertEquals("yes", prefs.getString("isFitbitConnected", null));
        assertEquals("no", prefs.getString("isJawboneConnected", null));
    }

    @Test
    public void levelAndCalendarScreensOpen() {
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        assertTrue(level.getWindow().getDecorView().isShown());
        // Fully qualified because Test alone names the imported JUnit annotation.
        tep.android.unity.Test calendar = Robolectric.buildActivity(tep.android.unity.Test.class).setup().get();
        DayPickerView days = (DayPickerView) calendar.findViewById(R.id.calendar);
        // An adapter with items and at least one child view shows that the calendar has been laid
        // out with days, not just inflated.
        assertTrue(days.isShown() && days.getAdapter().getCount() > 0 && days.getChildCount() > 0);
    }
}

/*
 * Robolectric tests that drive the account screens through their widgets against a backend
 * supplied by a class rule, then read the results back through the app's services and preferences.
 * Helpers open a screen by tapping its WelcomeActivity button, type into fields, and click while
 * idling the main looper. Because AsyncTasks run inline, each click's work is done by the time
 * click returns. registerRemotely seeds an existing account with a pet and settings for the
 * log-in, Google and reset tests. Started activities are read from Robolectric's queue, so each
 * check consumes one entry.
 */
package tep.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.MobileBackendStandIn;
import backend.PasswordHelpMailStandIn;
import tep.android.unity.Services.SyncService;
import tep.android.unity.models.Pet;
import tep.android.unity.models.Settings;
import tep.android.unity.models.User;
import tep.android.unity.service.CryptographyService;
import tep.android.unity.service.UserService;
import tep.android.unity.service.tep.android.unity.service.implemented.PetServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.UserSettingsServiceImpl;

/**
 * Sign up, log in, Google sign-in, new pet and reset password, from WelcomeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * As a class rule, the backend from AppHost is set up once before the first test and torn down
     * after the last.
     */
    @ClassRule
    public static final ExternalResource BACKEND = AppHost.backend();

    @Before
    public void runTasksInline() {
        // The paused AsyncTask shadow is told to run each task on the calling thread, so
        // background work from a click is finished before its result is checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void signOut() {
        // Clears any Google person a test set, so later tests start with nobody signed in.
        Plus.setSignedInPerson(null, null);
    }

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps the Welcome button and opens the screen it starts. */
    private <T extends Activity> T fromWelcome(int button, Class<T> screen) {
        // Builds and resumes a fresh WelcomeActivity and taps the button. It then checks that the
        // recorded intent names the expected screen, and builds that screen from the same intent
        // so any extras reach it.
        Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(button).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the callbacks the click posted, including the UI updates
        // after its background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Each call takes one recorded intent off the queue; null means nothing further was
        // started, which the refusal cases assert.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * The app's own preferences file, where the tests find lastUserEmail, lastGoogleID and
     * preferredExerciseType.
     */
    private SharedPreferences tep() {
        return context().getSharedPreferences("Tep", Context.MODE_PRIVATE);
    }

    /** A user with a password, their pet and settings on the backend, as an earlier sign-up and sync leave them. */
    private void registerRemotely(String email, String password) throws Exception {
        CryptographyService crypt = new CryptographyService();
        User user = new User();
        user.setID(email);
        user.setSalt(crypt.getSalt());
        // The password is hashed the way the app stores it, with the salt kept on the user, so
        // logging in with the plain password can match.
        user.setPassword(crypt.get_SHA_256_SecurePassword(password, user.getSalt()));
        new UserServiceImpl(context()).addRemoteAsync(user);
        Pet pet = new Pet("Gina");
        pet.setUserId(email);
        new PetServiceImpl(context()).addRemoteAsync(pet);
        Settings settings = new Settings();
        settings.setUserId(email);
        // These values are what the log-in test later expects on the device: km true as "km", and
        // type 3 in preferredExerciseType.
        settings.setKm(true);
        settings.setWeightUnit("kg");
        settings.setPreferredExerciseType(3);
        settings.setBackgroundName("ZENLAND");
        // Settings are written to the local store, and this helper relies on the SyncService run
        // below to leave them as an earlier sync would.
        new UserSettingsServiceImpl(context()).addLocalAsync(settings);
        Intent sync = new Intent(context(), SyncService.class);
        // handleIntent runs the service's work synchronously, so the account is fully seeded
        // before the test continues.
        Robolectric.buildIntentService(SyncService.class, sync).create().handleIntent();
    }

    /**
     * A new account gets 1500 points and preferred type 1. The salt is read back from the stored
     * user so the expected hash can be recomputed.
     */
    @Test
    public void signUpStoresUserPetAndSettingsAndOpensSplash() throws Exception {
        SignUpActivity signUp = fromWelcome(R.id.btnSignUp, SignUpActivity.class);
        type(signUp, R.id.txtEmail, "new@example.com");
        type(signUp, R.id.txtPassword, "secret");
        type(signUp, R.id.txtPasswordConfirm, "secret");
        type(signUp, R.id.txtPetName, "Rafi");
        click(signUp, R.id.btnRegister);

        UserService users = new UserServiceImpl(context());
        User remote = users.getByIdRemoteAsync("new@example.com");
        assertEquals(1500, remote.getPoints());
        assertEquals(new CryptographyService().get_SHA_256_SecurePassword("secret", remote.getSalt()), remote.getPassword());
        assertNotNull(users.getByIdLocalAsync("new@example.com"));
        Pet pet = new PetServiceImpl(context()).getByUserIdRemoteAsync("new@example.com");
        assertEquals("Rafi", pet.getPetName());
        assertEquals(pet.getID(), new PetServiceImpl(context()).getByUserIdLocalAsync("new@example.com").getID());
        assertEquals(1, new UserSettingsServiceImpl(context()).getByUserIdLocal("new@example.com").getPreferredExerciseType());
        assertEquals("new@example.com", tep().getString("lastUserEmail", null));
        // Sign-up starts SyncService as well as the splash screen; started services and activities
        // are checked separately.
        assertEquals(SyncService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), nextStarted());
    }

    /**
     * Walks the form through its checks in order: empty fields, a malformed email, a mismatched
     * confirmation, and finally a valid form with an email registerRemotely already used.
     */
    @Test
    public void signUpRefusesBadFormsAndTakenEmails() throws Exception {
        registerRemotely("taken@example.com", "pw");
        SignUpActivity signUp = fromWelcome(R.id.btnSignUp, SignUpActivity.class);
        // With every field empty, both the email and the password field carry errors.
        click(signUp, R.id.btnRegister);
        assertNotNull(((EditText) signUp.findViewById(R.id.txtEmail)).getError());
        assertNotNull(((EditText) signUp.findViewById(R.id.txtPassword)).getError());

        type(signUp, R.id.txtEmail, "not-an-email");
        type(signUp, R.id.txtPassword, "a");
        type(signUp, R.id.txtPasswordConfirm, "a");
        click(signUp, R.id.btnRegister);
        assertNotNull(((EditText) signUp.findViewById(R.id.txtEmail)).getError());

        type(signUp, R.id.txtEmail, "taken@example.com");
        type(signUp, R.id.txtPasswordConfirm, "b");
        click(signUp, R.id.btnRegister);
        assertEquals("Password and password confirm must match", ((EditText) signUp.findViewById(R.id.txtPasswordConfirm)).getError().toString());

        type(signUp, R.id.txtPasswordConfirm, "a");
        click(signUp, R.id.btnRegister);
        assertTrue(AppHost.shownTexts(signUp).contains("This email is already registered. :("));
        // A visible register button means the form was handed back after the refusal.
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.btnRegister).getVisibility());
        assertNull(nextStarted());
    }

    @Test
    public void signUpGivesTheFormBackWhenTheBackendIsDown() throws Exception {
        // AzureProfileManager reads this property for the backend address; it is saved here and
        // restored in finally so later tests see the same address.
        String url = System.getProperty("tep.backend.url");
        AppHost.startBackend(0).stop();
        try {
            SignUpActivity signUp = fromWelcome(R.id.btnSignUp, SignUpActivity.class);
            type(signUp, R.id.txtEmail, "offline@example.com");
            type(signUp, R.id.txtPassword, "secret");
            type(signUp, R.id.txtPasswordConfirm, "secret");
            click(signUp, R.id.btnRegister);
            // With no backend reachable, the generic error is shown and the user stays on the
            // form.
            assertTrue(AppHost.shownTexts(signUp).contains("Something happened. :("));
            assertEquals(View.VISIBLE, signUp.findViewById(R.id.btnRegister).getVisibility());
            assertNull(nextStarted());
        } finally {
            System.setProperty("tep.backend.url", url);
        }
    }

    /**
     * A wrong password must start nothing. The right one brings the pet and settings saved by
     * registerRemotely onto the device: type 3 into "Tep", and "km" into the default preferences
     * that CalculationsManager reads.
     */
    @Test
    public void logInFetchesPetAndSettingsOrRefusesWrongPassword() throws Exception {
        registerRemotely("ann@example.com", "secret");
        LoginActivity login = fromWelcome(R.id.btnLogIn, LoginActivity.class);
        type(login, R.id.txtEmail, "ann@example.com");
        type(login, R.id.txtPassword, "wrong");
        click(login, R.id.btnLogin);
        assertTrue(AppHost.shownTexts(login).contains("Wrong email or password :("));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());
        assertNull(nextStarted());

        type(login, R.id.txtPassword, "secret");
        click(login, R.id.btnLogin);
        assertEquals("Gina", new PetServiceImpl(context()).getByUserIdLocalAsync("ann@example.com").getPetName());
        assertEquals(3, tep().getInt("preferredExerciseType", 0));
        assertEquals("km", PreferenceManager.getDefaultSharedPreferences(context()).getString("prefDistanceUnits", null));
        assertEquals("ann@example.com", tep().getString("lastUserEmail", null));
        assertEquals(SplashActivity.class.getName(), nextStarted());
    }

    @Test
    public void googleSignInOfKnownUserOpensSplashAndOfNewUserRegistersAPet() throws Exception {
        registerRemotely("known@example.com", "pw");
        // Setting a signed-in person before WelcomeActivity starts drives its Google sign-in; this
        // email is already registered.
        Plus.setSignedInPerson(new Person("g-1", "Kim", "Known"), "known@example.com");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Idles the main looper so the posted sign-in work completes before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gina", new PetServiceImpl(context()).getByUserIdLocalAsync("known@example.com").getPetName());
        assertEquals("g-1", tep().getString("lastGoogleID", null));
        assertEquals(SplashActivity.class.getName(), nextStarted());

        // An email the backend does not know leads to NewPetActivity instead, with the person's
        // first name passed as an extra.
        Plus.setSignedInPerson(new Person("g-2", "Nia", "New"), "nia@example.com");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent newPet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewPetActivity.class.getName(), newPet.getComponent().getClassName());
        assertEquals("Nia", newPet.getStringExtra("firstName"));

        // The new-pet screen is built from the recorded intent so it receives firstName.
        // Registering then creates the user with the Google id and keyed by email, and saves the
        // pet both remotely and locally.
        NewPetActivity activity = Robolectric.buildActivity(NewPetActivity.class, newPet).setup().get();
        type(activity, R.id.txtPetname, "Zola");
        click(activity, R.id.btnRegisterPet);
        UserService users = new UserServiceImpl(context());
        assertEquals("g-2", users.getByGoogleIDRemoteAsync("g-2").getGoogleId());
        assertEquals("nia@example.com", users.getByIdLocalAsync("nia@example.com").getID());
        assertEquals("Zola", new PetServiceImpl(context()).getByUserIdRemoteAsync("nia@example.com").getPetName());
        assertEquals("Zola", new PetServiceImpl(context()).getByUserIdLocalAsync("nia@example.com").getPetName());
        assertEquals("nia@example.com", tep().getString("lastUserEmail", null));
        assertEquals(SplashActivity.class.getName(), nextStarted());
    }

    /**
     * Mail goes out only for emails registered on the backend; an unknown one shows the generic
     * error and keeps the user on the screen.
     */
    @Test
    public void resetPasswordMailsRegisteredEmailsOnly() throws Exception {
        registerRemotely("forgot@example.com", "pw");
        PasswordHelpMailStandIn mail = PasswordHelpMailStandIn.start(80);
        try {
            ResetPasswordActivity reset = fromWelcome(R.id.forgot_password_buttton, ResetPasswordActivity.class);
            type(reset, R.id.email_text, "nobody@example.com");
            click(reset, R.id.insert_email_button);
            assertEquals("Something happened. :(", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, reset.findViewById(R.id.insert_email_button).getVisibility());
            assertNull(nextStarted());

            type(reset, R.id.email_text, "forgot@example.com");
            click(reset, R.id.insert_email_button);
            assertEquals("Help is on the way. Check your emails. :)", ShadowToast.getTextOfLatestToast());
            assertEquals(WelcomeActivity.class.getName(), nextStarted());
            // The recipients seen by PasswordHelpMailStandIn hold one entry per mail sent.
            assertEquals("[forgot@example.com]", mail.getSentTo().toString());

            // a screen left before the reply: the mail still goes out
            ActivityController<ResetPasswordActivity> left = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
            type(left.get(), R.id.email_text, "forgot@example.com");
            left.get().findViewById(R.id.insert_email_button).performClick();
            // The screen is destroyed before the looper is idled, so it is gone before its queued
            // main-thread work runs.
            left.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[forgot@example.com, forgot@example.com]", mail.getSentTo().toString());
        } finally {
            mail.stop();
        }

        // a server that answers the mail request with an error status
        MobileBackendStandIn notTheMailService = MobileBackendStandIn.start(80);
        try {
            ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
            type(reset, R.id.email_text, "forgot@example.com");
            click(reset, R.id.insert_email_button);
            // A server that is not the mail service gives the same generic toast as an unknown
            // email.
            assertEquals("Something happened. :(", ShadowToast.getTextOfLatestToast());
        } finally {
            notTheMailService.stop();
        }
    }
}

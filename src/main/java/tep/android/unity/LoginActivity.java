/*
 * Login screen that checks an email and password and, on success, copies the user's pet and
 * settings into local storage before opening the splash screen. A click on the login button starts
 * a chain of AsyncTasks, each launched from the previous one's onPostExecute: a local user check,
 * then a remote check if that fails, then pet retrieval, then settings retrieval. The typed email
 * and password stay in mEmail and mPassword, and the user found by either check stays in
 * mLoggedInUser, so later tasks read these fields. Any failure shakes the form, restores the login
 * button and shows a Snackbar.
 */
package tep.android.unity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.flurry.android.FlurryAgent;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.concurrent.ExecutionException;

import tep.android.unity.Services.SyncService;
import tep.android.unity.models.Pet;
import tep.android.unity.models.Settings;
import tep.android.unity.models.User;
import tep.android.unity.service.CryptographyService;
import tep.android.unity.service.PetService;
import tep.android.unity.service.UserService;
import tep.android.unity.service.UserSettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.PetServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.UserSettingsServiceImpl;
import tep.android.unity.utils.GoogleAnalyticsBuilder;

public class LoginActivity extends AppCompatActivity {
    /**
     * Name of the private preferences file written by GetUserSettingsTask, kept apart from the
     * default preferences file.
     */
    private static final String PREFS_NAME = "Tep";
    @Bind(R.id.txtEmail)
    EditText mTxtEmail;
    @Bind(R.id.txtPassword)
    EditText mTxtPassword;
    @Bind(R.id.btnSignUp)
    Button mBtnSignUp;
    @Bind(R.id.btnLogin)
    Button mBtnLogin;
    @Bind(R.id.prgLoading)
    ProgressWheel mPrgLoading;
    @Bind(R.id.container)
    RelativeLayout mContainer;
    /**
     * These are created in onResume and stay null if construction throws there. Every task checks
     * them for null, so a null service leaves the lookup result null and the task takes its
     * failure path.
     */
    private PetService mPetService;
    private UserService mUserService;
    private UserSettingsService mUserSettingsService;
    /**
     * Copied from the text fields on each login click. Later tasks use mEmail as the user id for
     * pet and settings lookups.
     */
    private String mEmail;
    private String mPassword;
    /**
     * Set by whichever user check finds a record, before the password is verified.
     * UserCheckRemoteTask saves it locally after a successful remote check.
     */
    private User mLoggedInUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding has to follow setContentView so the bound ids exist in the inflated layout.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Flurry is initialised here so the session opened in onStart has an initialised agent.
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check gates the whole chain, including the local check, and the pet
                // and settings steps always query remotely.
                if (isNetworkAvailable()) {
                    // Hiding the button while the spinner shows blocks another click until a
                    // failure path makes it visible again.
                    mBtnLogin.setVisibility(View.INVISIBLE);
                    mPrgLoading.setVisibility(View.VISIBLE);
                    mEmail = mTxtEmail.getText().toString();
                    mPassword = mTxtPassword.getText().toString();

                    // The local check runs first and falls back to the remote check whenever it
                    // returns false.
                    new UserCheckLocalTask().execute(mEmail, mPassword);
                } else {
                    Snackbar.make(mContainer, "Check your internet connection.", Snackbar.LENGTH_SHORT).show();
                }


            }
        });

        mBtnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A session opens in onStart and closes in onStop, so each visible period counts as one
        // Flurry session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        GoogleAnalyticsBuilder.sendActivity("LoginPage",this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The services are rebuilt on every resume. If a constructor throws, the error is only
        // logged and that field keeps its earlier value, which is null on the first resume.
        try {
            mPetService = new PetServiceImpl(this);
            mUserService = new UserServiceImpl(this);
            mUserSettingsService = new UserSettingsServiceImpl(this);

        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }
    }




    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null and the method returns false.
        // It returns true only when that network reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Hashes the tried password with the user's own salt and compares the result with the stored
     * hash; a null stored password counts as a mismatch. On a match it also writes profile values
     * through SettingsService: km and kg as units, weight always, and birth date, names and gender
     * only when they are non-null. Both user check tasks call it from doInBackground.
     */
    private boolean checkPassword(User user, String triedPassword) {
        CryptographyService crypt = new CryptographyService();
        String hashedPassword = crypt.get_SHA_256_SecurePassword(triedPassword, user.getSalt());
        boolean isSuccess = false;

        if (user.getPassword() != null && user.getPassword().equals(hashedPassword)) {
            SettingsService settingsService = new SettingsService(LoginActivity.this);

            settingsService.setDistanceUnit("km", LoginActivity.this);
            settingsService.saveWeightUnit("kg", LoginActivity.this);

            if (user.getBirthDate() != null)
                settingsService.saveDateOfBirth(user.getBirthDate().toString(), LoginActivity.this);
            settingsService.saveWeight(Float.toString(user.getWeight()), LoginActivity.this);
            if (user.getFirstName() != null)
                settingsService.saveFirstName(user.getFirstName(), LoginActivity.this);
            if (user.getLastName() != null)
                settingsService.saveLastName(user.getLastName(), LoginActivity.this);
            if (user.getGender() != null)
                settingsService.saveGender(user.getGender(), LoginActivity.this);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Last step of the chain. It fetches the user's settings remotely, keeps a local copy, mirrors
     * the values into two SharedPreferences files, starts syncing and opens the splash screen.
     */
    private class GetUserSettingsTask extends AsyncTask<String, Void, Settings> {

        @Override
        protected Settings doInBackground(String... params) {
            String userId = params[0];
            Settings settings = null;

            try {
                if (mUserSettingsService != null)
                    settings = mUserSettingsService.getByUserIdRemote(userId);

            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }

            return settings;
        }

        @Override
        protected void onPostExecute(Settings settings) {
            super.onPostExecute(settings);

            // A null result ends the login with a support message. It can come from a missing
            // record, a caught exception or a null service.
            if (settings != null) {
                try {
                    if (mUserSettingsService != null)
                        mUserSettingsService.addLocalAsync(settings);

                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }


                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                SharedPreferences.Editor editor = prefs.edit();

                // The distance unit is stored as a string: isKm true gives "km", false gives "mi".
                if (settings.isKm())
                    editor.putString("prefDistanceUnits", "km");
                else
                    editor.putString("prefDistanceUnits", "mi");

                editor.putString("prefWeightUnits", settings.getWeightUnit());
                editor.putBoolean("prefIsAudioCoachOn", settings.isVoiceCoachOn());
                editor.putBoolean("prefIsAudioOn", settings.isAudioOn());
                editor.putBoolean("prefIsMusicOn", settings.isMusicOn());
                // commit writes synchronously, so these values are on disk before the splash
                // screen starts.
                editor.commit();

                // that's for other settings (not preferences) such as background image and preferred exercise type
                SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

                sharedPreferencesEditor.putString("backgroundName", settings.getBackgroundName());
                sharedPreferencesEditor.putInt("preferredExerciseType", settings.getPreferredExerciseType());
                sharedPreferencesEditor.commit();

                // SyncService is started as a service, so syncing is not tied to this activity's
                // lifetime.
                syncUserData();

                Answers.getInstance().logLogin(new LoginEvent());

                Intent startIntent = new Intent(LoginActivity.this, SplashActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing SplashActivity
                // in the task instead of stacking a new one on top.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
            } else {
                YoYo.with(Techniques.Shake).playOn(findViewById(R.id.textLayout));
                mBtnLogin.setVisibility(View.VISIBLE);
                mPrgLoading.setVisibility(View.INVISIBLE);

                Snackbar.make(mContainer, "No saved settings, please contact support!", Snackbar.LENGTH_SHORT).show();
            }
        }

        private void syncUserData() {
            Intent syncIntent = new Intent(LoginActivity.this, SyncService.class);

            startService(syncIntent);
        }

    }

    /**
     * Fetches the user's pet remotely by user id. On success it stores the pet locally, saves the
     * email and pet name, and chains to GetUserSettingsTask; otherwise it restores the form.
     */
    private class GetPetTask extends AsyncTask<String, Void, Pet> {

        @Override
        protected Pet doInBackground(String... params) {
            String userId = params[0];
            Pet result = null;

            try {
                if (mPetService != null)
                    result = mPetService.getByUserIdRemoteAsync(userId);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }


            return result;
        }

        @Override
        protected void onPostExecute(Pet pet) {
            super.onPostExecute(pet);

            if (pet != null) {
                try {
                    if (mPetService != null)
                        mPetService.addLocalAsync(pet);

                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }


                String petName = pet.getPetName();
                String userID = mEmail;
                SettingsService settingsService = new SettingsService(LoginActivity.this);

                // The email doubles as the user id and is stored next to the pet name.
                settingsService.setSPEmail(userID);
                settingsService.setSPPetname(petName);
                settingsService.setPetName(LoginActivity.this, petName);

                // Settings are fetched only once a pet exists, so a user without a pet never
                // reaches the splash screen.
                new GetUserSettingsTask().execute(userID);
            } else {
                YoYo.with(Techniques.Shake).playOn(findViewById(R.id.textLayout));
                mBtnLogin.setVisibility(View.VISIBLE);
                mPrgLoading.setVisibility(View.INVISIBLE);

                Snackbar.make(mContainer, "No pet for this user. Please contact support!", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fallback when the local check fails. It fetches the user from the remote store and applies
     * the same password check.
     */
    private class UserCheckRemoteTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String id = params[0];
            String triedPassword = params[1];
            User result = null;

            try {
                if (mUserService != null)
                    result = mUserService.getByIdRemoteAsync(id);

            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }

            if (result == null) {
                return false;
            } else {
                mLoggedInUser = result;
                // checkPassword runs on the background thread, so its SettingsService writes
                // happen off the main thread too.
                return checkPassword(result, triedPassword);
            }

        }

        @Override
        protected void onPostExecute(Boolean isRegisteredRemote) {
            super.onPostExecute(isRegisteredRemote);

            // The Boolean is unboxed here; doInBackground returns either false or the result of
            // checkPassword, never null.
            if (isRegisteredRemote) {
                String userId = mEmail;

                try {
                    // Only a remotely verified user is written to the local store, so the next
                    // login with the same credentials can pass UserCheckLocalTask.
                    if (mUserService != null)
                        mUserService.addLocalAsync(mLoggedInUser);

                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }


                new GetPetTask().execute(userId);
            } else {
                YoYo.with(Techniques.Shake).playOn(findViewById(R.id.textLayout));
                mBtnLogin.setVisibility(View.VISIBLE);
                mPrgLoading.setVisibility(View.INVISIBLE);
                Snackbar.make(mContainer, "Wrong email or password :(", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * First check of the chain. It looks the user up in the local store by email and verifies the
     * password without a network call.
     */
    private class UserCheckLocalTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String id = params[0];
            String triedPassword = params[1];
            User result = null;

            try {
                if (mUserService != null)
                    result = mUserService.getByIdLocalAsync(id);

            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }

            if (result == null) {
                return false;
            } else {
                mLoggedInUser = result;
                return checkPassword(result, triedPassword);
            }
        }

        @Override
        protected void onPostExecute(Boolean isSynced) {
            super.onPostExecute(isSynced);

            String userId = mEmail;
            // False means either no local user or a wrong password. Both cases retry against the
            // remote store, so a wrong password is checked locally and then remotely.
            if (isSynced) {
                // A locally verified user skips the remote lookup and the local re-save and goes
                // straight to pet retrieval.
                new GetPetTask().execute(userId);
            } else {
                new UserCheckRemoteTask().execute(mEmail, mPassword);
            }
        }
    }
}

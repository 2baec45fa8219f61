/*
 * Registers a new account with a chain of background tasks. Each task starts the next one from
 * onPostExecute, on the main thread. signUp validates the form and captures the email and password
 * into fields, then checks whether the email is taken. If it is free, the password is hashed with
 * a fresh salt and the user is added remotely and then locally. Next the pet is added, remotely
 * for an id and then locally, followed by the default settings. Last, a sync service starts and
 * the splash screen opens. Every failure path brings back the sign-up button and shows a snackbar.
 */
package tep.android.unity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.crashlytics.android.answers.SignUpEvent;
import com.flurry.android.FlurryAgent;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushFailedException;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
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
import tep.android.unity.utils.GiraffeNameGenerator;
import tep.android.unity.utils.GoogleAnalyticsBuilder;
import tep.android.unity.utils.InternetConnection;

import ua.org.zasadnyy.zvalidations.Field;
import ua.org.zasadnyy.zvalidations.Form;
import ua.org.zasadnyy.zvalidations.validations.IsEmail;
import ua.org.zasadnyy.zvalidations.validations.NotEmpty;

public class SignUpActivity extends AppCompatActivity {

    @Bind(R.id.txtEmail)
    EditText mTxtEmail;

    @Bind(R.id.btnRegister)
    Button mBtnSignUp;

    @Bind(R.id.txtPassword)
    EditText mTxtPassword;

    @Bind(R.id.txtPasswordConfirm)
    EditText mTxtPasswordConfirm;

    @Bind(R.id.prgLoading)
    ProgressWheel mPrgLoading;

    @Bind(R.id.btnLogin)
    Button mBtnLogin;

    @Bind(R.id.txtPetName)
    EditText mTxtPetName;

    @Bind(R.id.container)
    RelativeLayout mContainer;

    /**
     * These are created in onResume, so they are null until the first resume; the tasks below call
     * them without a null check.
     */
    private UserService mUserService;
    private PetService mPetService;
    private UserSettingsService mUserSettingsService;

    /**
     * Set in signUp before CheckIsUserRegistered starts, and read by that task in both its
     * background and main-thread steps.
     */
    private String mEmail;
    private String mPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // Must follow setContentView, since the views are looked up in the layout it inflates.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar because setSupportActionBar ran just
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "FLURRY_API_KEY");

        mBtnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked before the spinner is shown, so a tap while offline leaves the button
                // visible and starts nothing.
                boolean isInternetAvailable = InternetConnection
                        .isConnected(SignUpActivity.this);


                if (isInternetAvailable) {
                    // Hiding the button keeps a second tap from starting another chain; each
                    // failure path later calls hideProgressAnimationAndShowButton to restore it.
                    startProgressAnimationAndHideButton();
                    signUp();
                } else {
                    Snackbar.make(mContainer, "Check your internet connection.", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // LoginActivity is started on top; this activity is not finished.
                startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
            }
        });


        //get random name for giraffe
        mTxtPetName.setText(GiraffeNameGenerator.getRandomGiraffeName());
    }

    private void startProgressAnimationAndHideButton() {
        mBtnSignUp.setVisibility(View.INVISIBLE);
        mPrgLoading.setVisibility(View.VISIBLE);
    }

    private void signUp() {
        // On invalid input nothing else runs; only the button and spinner are swapped back.
        if (isSignUpFormValid()) {
            mPassword = mTxtPassword.getText().toString();
            String passwordC = mTxtPasswordConfirm.getText().toString();
            mEmail = mTxtEmail.getText().toString();

            // An exact, case-sensitive comparison: "abc" and "abc " do not match.
            boolean isPasswordsMatch = mPassword.equals(passwordC);

            if (isPasswordsMatch) {
                //check if user already registered
                new CheckIsUserRegistered().execute();
            } else {

                Snackbar.make(mContainer, "Password and password confirm must match.", Snackbar.LENGTH_SHORT).show();
                mTxtPasswordConfirm.setError("Password and password confirm must match");

                hideProgressAnimationAndShowButton();
            }
        } else {
            hideProgressAnimationAndShowButton();
        }
    }

    /**
     * Builds a new Form on every call. The email must be non-empty and pass IsEmail; both password
     * fields only need to be non-empty, with no length rule.
     */
    private boolean isSignUpFormValid() {
        Form signUpForm = new Form(this);

        signUpForm.addField(
                Field.using(mTxtEmail)
                        .validate(NotEmpty.build(getApplicationContext()))
                        .validate(IsEmail.build(getApplicationContext()))
        );

        signUpForm.addField(
                Field.using(mTxtPassword)
                        .validate(NotEmpty.build(getApplicationContext()))

        );

        signUpForm.addField(
                Field.using(mTxtPasswordConfirm)
                        .validate(NotEmpty.build(getApplicationContext()))

        );

        return signUpForm.isValid();
    }

    private void hideProgressAnimationAndShowButton() {
        mBtnSignUp.setVisibility(View.VISIBLE);
        mPrgLoading.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        GoogleAnalyticsBuilder.sendActivity("SignupPage", this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        initializeServices();
    }

    /**
     * Runs on every resume, replacing the services each time. If one constructor throws, the ones
     * after it in the block are skipped: a failing PetServiceImpl leaves mUserService and
     * mUserSettingsService as they were.
     */
    private void initializeServices() {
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



    /**
     * Writes the local defaults: miles, a weight of "0" in lb and exercise type 1. It is called
     * from SaveUserSettingsTask's background thread.
     */
    private void saveSharedPreferences(String email) {
        String petName = mTxtPetName.getText().toString();

        SettingsService settingsService = new SettingsService(this);

        settingsService.setSPEmail(email);

        settingsService.setSPPetname(petName);

        settingsService.setPetName(this, petName);

        settingsService.setDistanceUnit("mi", this);

        settingsService.saveWeight("0", this);

        settingsService.saveWeightUnit("lb", this);

        settingsService.savePreferredExerciseType(1);
    }

    private void syncUserData() {

        Intent sync = new Intent(this, SyncService.class);

        startService(sync);
    }

    private void startMainScreen() {
        Intent mainActivity = new Intent(this, SplashActivity.class);
        // With CLEAR_TOP, if a SplashActivity is already in the task, the activities above it are
        // removed instead of stacking a new copy.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(mainActivity);
    }

    /**
     * The last step of the chain, started only after the pet was inserted.
     */
    private class SaveUserSettingsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean isSaved = false;

            String email = mTxtEmail.getText().toString();

            saveSharedPreferences(email);

            Settings settings = new Settings();
            settings.setKm(false);
            settings.setAudioOn(true);
            settings.setUserId(email);
            settings.setIsVoiceCoachOn(true);
            settings.setWeightUnit("lb");
            settings.setMusicOn(true);

            TimeZone tz = TimeZone.getDefault();
            Date now = new Date();

            // Converts milliseconds to whole hours, and integer division truncates toward zero.
            // UTC+5:30 gives 19,800,000 ms and stores 5; UTC-3:30 gives -12,600,000 ms and stores
            // -3.
            int offsetFromUtc = tz.getOffset(now.getTime()) / 1000 / 60 / 60;

            settings.setTimezone(offsetFromUtc);

            settings.setPreferredExerciseType(1);

            settings.setBackgroundName("ZENLAND");

            try {
                // isSaved becomes true only if this call returns without throwing.
                mUserSettingsService.addLocalAsync(settings);
                isSaved = true;
            } catch (ExecutionException | InterruptedException e) {
                Crashlytics.logException(e);
            }

            return isSaved;
        }

        @Override
        protected void onPostExecute(Boolean isSaved) {
            // The following steps run whether isSaved is true or false.
            super.onPostExecute(isSaved);

            syncUserData();

            Answers.getInstance().logSignUp(new SignUpEvent());

            startMainScreen();
        }
    }

    /**
     * The second step, started after the user record is stored.
     */
    private class PetInsertTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            String petName = mTxtPetName.getText().toString();
            String email = mTxtEmail.getText().toString();

            boolean isPetInserted = false;

            Pet pet = new Pet(petName);
            pet.setUserId(email);

            try {
                //insert pet to remote database and get the id
                String id = mPetService.addRemoteAsync(pet);

                pet.setID(id);

                //insert pet to local database
                mPetService.addLocalAsync(pet);

                isPetInserted = true;
            } catch (ExecutionException | InterruptedException | MobileServicePushFailedException e) {
                Crashlytics.logException(e);
            }

            return isPetInserted;
        }

        @Override
        protected void onPostExecute(Boolean isPetInserted) {
            super.onPostExecute(isPetInserted);

            if (isPetInserted) {
                new SaveUserSettingsTask().execute();
            } else {
                // On failure the button comes back; the user record already exists remotely.
                hideProgressAnimationAndShowButton();
                Snackbar.make(mContainer, "Something happened. :(", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the first User passed to execute is used.
     */
    public class UserSignUpTask extends AsyncTask<User, Void, Boolean> {

        @Override
        protected Boolean doInBackground(User... users) {
            boolean isRegistered = false;

            User newUser = users[0];

            try {
                // The remote add comes before the local one. If the remote add throws, nothing is
                // written locally; if the local add throws, the remote record stays.
                mUserService.addRemoteAsync(newUser);

                mUserService.addLocalAsync(newUser);

                isRegistered = true;
            } catch (ExecutionException | InterruptedException | MobileServicePushFailedException e) {
                Crashlytics.logException(e);
            }

            return isRegistered;
        }

        @Override
        protected void onPostExecute(Boolean isRegistered) {
            super.onPostExecute(isRegistered);

            if (isRegistered) {
                new PetInsertTask().execute();
            } else {
                hideProgressAnimationAndShowButton();
                Snackbar.make(mContainer, "Something happened. :(", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The first task in the chain. Its fields hold the salt and hash made for the new user.
     */
    private class CheckIsUserRegistered extends AsyncTask<Void, Void, Boolean> {

        private String mSalt;
        private String mSecurePassword;

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean isRegistered = false;
            try {
                // If the lookup throws, isRegistered stays false, and sign-up goes on as if the
                // email were new.
                isRegistered = mUserService.isEmailRegisteredAsync(mEmail);

            } catch (ExecutionException | InterruptedException e) {
                Crashlytics.logException(e);
            }

            return isRegistered;
        }

        @Override
        protected void onPostExecute(Boolean isRegistered) {
            // Runs on the main thread, so the salt and hash are made there before UserSignUpTask
            // starts.
            if (isRegistered) {
                showAlreadyRegistered();
            } else {
                //create password and salt
                generatePasswordAndSalt();

                User user = createNewUser();

                new UserSignUpTask().execute(user);
            }
        }

        private void showAlreadyRegistered() {
            hideProgressAnimationAndShowButton();

            Snackbar.make(mContainer, "This email is already registered. :(", Snackbar.LENGTH_SHORT).show();
        }

        /**
         * Each sign-up gets a new salt from CryptographyService, and the password is hashed with
         * it. If NoSuchAlgorithmException is thrown, both fields keep their earlier values, which
         * are null on the first run.
         */
        private void generatePasswordAndSalt() {
            CryptographyService cryptographyService = new CryptographyService();

            try {
                mSalt = cryptographyService.getSalt();
                mSecurePassword = cryptographyService.get_SHA_256_SecurePassword(mPassword, mSalt);
            } catch (NoSuchAlgorithmException e) {
                Crashlytics.logException(e);
            }
        }

        /**
         * The email serves as the user's id. New users start with 1500 points, a weight of 80.0, a
         * referral count of 0 and a random UUID as referral link.
         */
        private User createNewUser() {
            User user = new User();
            user.setID(mEmail);
            user.setPassword(mSecurePassword);
            user.setSalt(mSalt);
            user.setPoints(1500);
            user.setWeight(80.0f);
            user.setmOsType("Android");
            user.setmReferralCount(0.0);
            user.setmReferralLink(UUID.randomUUID().toString());

            return user;
        }
    }
}

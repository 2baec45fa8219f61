/*
 * Runs the welcome screen, which offers email sign-up, login, password reset, Facebook login and
 * Google+ sign-in. A social sign-in starts from the Facebook session callback or from the Google
 * client's onConnected. Either path builds a User from the profile, using the email as its ID, and
 * starts UserCheckLocalTask. That task looks in the local store by social id and then by email; on
 * a hit it runs SaveSettingsTask, and on a miss it runs UserCheckRemoteTask, which repeats the
 * lookup remotely. A remote hit is copied locally before SaveSettingsTask runs; a miss opens
 * NewPetActivity with the profile. The two provider flags, the shared progress dialog and
 * mLoggedInUser carry state between these steps.
 */
package tep.android.unity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import tep.android.unity.Services.SyncService;
import tep.android.unity.models.Pet;
import tep.android.unity.models.User;
import tep.android.unity.service.PetService;
import tep.android.unity.service.UserService;
import tep.android.unity.service.tep.android.unity.service.implemented.PetServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.utils.GoogleAnalyticsBuilder;

/**
 * Implements the GoogleApiClient callbacks itself, so connection success and failure drive the
 * Google+ flow through onConnected and onConnectionFailed.
 */
public class WelcomeActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the Google resolution activity, matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 0;
    private UiLifecycleHelper uiHelper;
    /**
     * Passed to UiLifecycleHelper; routes every Facebook session state change into
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    @Bind(R.id.btnSignUp) Button mBtnSignUp;
    @Bind(R.id.btnLogIn) Button mBtnLogIn;
    @Bind(R.id.terms_text) TextView mTermsTextView;
    @Bind(R.id.forgot_password_buttton) Button mBtnForgotPass;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last resolvable connection failure, kept so a click on the Google button can start its
     * resolution; null until the first failure arrives.
     */
    private ConnectionResult mConnectionResult;
    private SignInButton btnSignIn;
    /**
     * True while a resolution activity is open; it stops onConnectionFailed from storing a new
     * result or launching a second resolution.
     */
    private boolean mIntentInProgress;
    /**
     * Set by a Google button click and cleared on connect or on a cancelled resolution;
     * onConnectionFailed resolves automatically only while it is set.
     */
    private boolean mSignInClicked;
    private ProgressDialog mProgressDialog;
    private User mNewUserFacebook;
    private User mNewUserGoogle;
    /**
     * These two flags pick which provider's User the tasks read; each profile handler sets one and
     * clears the other.
     */
    private boolean mIsFacebookLogin = false;
    private boolean mIsGoogleLogin = false;
    /**
     * Created in onResume, so both services stay null until the activity has resumed once.
     */
    private UserService mUserService;
    private PetService mPetService;
    /**
     * Written in doInBackground by the check tasks and read in their onPostExecute, which runs
     * after doInBackground has returned.
     */
    private User mLoggedInUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        initializeFlurry();

        mBtnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, SignUpActivity.class));
            }
        });
        mBtnLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            }
        });

        // FB initialization
        uiHelper = new UiLifecycleHelper(this, callback);
        // Lets the Facebook helper restore session state from savedInstanceState; the later
        // lifecycle methods forward to it in the same way.
        uiHelper.onCreate(savedInstanceState);
        LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
        // The email permission matters because the email becomes the user's ID; without an email,
        // onCompleted takes the error branch.
        authButton.setReadPermissions(Arrays.asList("email"));
        // END OF FB initialization

        // Google login
        btnSignIn = (SignInButton) findViewById(R.id.sign_in_button);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicks made while the client is mid-connect are ignored. If no failure has been
                // stored yet, resolveSignInError does nothing, and mSignInClicked makes
                // onConnectionFailed start the resolution once the failure arrives.
                if (!mGoogleApiClient.isConnecting()) {
                    mProgressDialog = ProgressDialog.show(WelcomeActivity.this, "Signing You in", "Hold on...",
                            true);
                    mSignInClicked = true;
                    resolveSignInError();
                }
            }
        });
        // Replaces the button's default label by editing its inner TextView.
        setGooglePlusButtonText(btnSignIn, "Sign up with Google+");
        // Initializing google plus api client
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();
        // END OF Google login

        mTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mBtnForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, ResetPasswordActivity.class));
            }
        });
    }

    private void initializeFlurry() {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    /**
     * Changes only the first TextView child it finds; if the button has no TextView child, the
     * label stays as it was.
     */
    protected void setGooglePlusButtonText(SignInButton signInButton,
                                           String buttonText) {
        // Search all child of SignInButton
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                // Finally change the text
                tv.setText(buttonText);
                tv.setAllCaps(false);
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to the Facebook helper comes first so a Facebook login result is always
        // handled; the code below reacts only to the Google request code.
        uiHelper.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // After a cancelled resolution, clearing the flag stops the next connection failure
            // from relaunching the resolution on its own.
            if (resultCode != RESULT_OK) {
                mSignInClicked = false;
            }

            mIntentInProgress = false;

            // Reconnecting after the resolution shows whether the user signed in, which leads
            // either to onConnected or to another onConnectionFailed.
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Flurry Agent
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        // Google Analytics
        GoogleAnalyticsBuilder.sendActivity("WelcomePage", this);

        // Google api client
        mGoogleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        Session session = Session.getActiveSession();
        // A session that is already opened or closed is replayed as if it had just changed. On
        // later resumes the profile request runs again, but the mIsFacebookLogin guard stops it
        // from restarting the lookup chain.
        if (session != null && (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }
        uiHelper.onResume();

        // The services are rebuilt on every resume. If a constructor throws, the exception is
        // logged and that field keeps its previous value, which is null on the first resume.
        try {
            // Init table service using zumo
            mPetService = new PetServiceImpl(this);
            mUserService = new UserServiceImpl(this);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Flurry Agent
        FlurryAgent.onEndSession(this);

        // Google api client
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_welcome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // Without a resolution, the Play services error dialog is shown with request code 0. That
        // equals RC_SIGN_IN, so its result is handled in onActivityResult like a sign-in
        // resolution.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
        } else {
            // A new result is stored only when no resolution is open; it is resolved at once only
            // if the user has already clicked the button.
            if (!mIntentInProgress) {
                mConnectionResult = result;

                if (mSignInClicked) {
                    resolveSignInError();
                }
            }
        }

    }

    /**
     * Acts only on a stored result that has a resolution. The flag is set before launching so that
     * failures arriving in the meantime are ignored. If the intent cannot be sent, the flag is
     * reset and the client reconnects, which produces a fresh result through onConnectionFailed.
     */
    private void resolveSignInError() {
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Shows a progress dialog on every call, including the replay from onResume, in place of the
     * one an earlier call showed; each branch below is expected to dismiss it.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = ProgressDialog.show(this, "Signing You in", "Hold on...",
                true);
        if (state.isOpened()) {
            Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (user != null) {
                        // Once a Facebook login has started in this activity, later callbacks only
                        // dismiss the dialog; the flag is cleared again only when the email is
                        // missing.
                        if (!mIsFacebookLogin) {
                            mIsFacebookLogin = true;
                            mIsGoogleLogin = false;

                            String firstName = user.getFirstName();
                            String lastName = user.getLastName();
                            String id = user.getId();

                            // The email arrives as a generic property and may be absent, for
                            // example when the email permission was not granted.
                            Object emailO = user.getProperty("email");

                            if (emailO != null) {
                                String email = emailO.toString();

                                mNewUserFacebook = new User();
                                mNewUserFacebook.setEmail(email);
                                // Using the email as ID lets the fallback lookups by ID find an
                                // account registered with the same email that is not yet linked to
                                // this Facebook id.
                                mNewUserFacebook.setID(email);
                                mNewUserFacebook.setLastName(lastName);
                                mNewUserFacebook.setFirstName(firstName);
                                mNewUserFacebook.setFacebookId(id);

                                // The lookup starts from the Facebook id; the email fallback
                                // happens inside the task.
                                new UserCheckLocalTask().execute(id);
                            } else {
                                mIsFacebookLogin = false;

                                // Hiding progress bar
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                Toast.makeText(
                                        WelcomeActivity.this,
                                        "Something happened. Try to register with your email address.",
                                        Toast.LENGTH_LONG).show();

                            }
                        } else {
                            // Dismissing progress bar
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }
                    } else {
                        // Dismissing progress bar
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                }
            });
        } else if (state.isClosed()) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Get user's information
        mSignInClicked = false;

        getGoogleProfileInformation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects right away after a suspension, whatever the cause code.
        mGoogleApiClient.connect();
    }

    private void getGoogleProfileInformation() {

        try {
            // A null person goes to the toast branch. The person is then fetched a second time for
            // use below.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                mIsGoogleLogin = true;
                mIsFacebookLogin = false;

                Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                // The account name supplies the email, which also serves as the user's ID.
                String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                Person.Name name = currentPerson.getName();
                String id = currentPerson.getId();

                mNewUserGoogle = new User();
                mNewUserGoogle.setEmail(email);
                mNewUserGoogle.setID(email);
                mNewUserGoogle.setLastName(name.getFamilyName());
                mNewUserGoogle.setFirstName(name.getGivenName());
                mNewUserGoogle.setGoogleId(id);

                // Same chain as the Facebook path, but it runs with mIsGoogleLogin set, so the
                // tasks read mNewUserGoogle.
                new UserCheckLocalTask().execute(id);
            } else {
                // Hiding progress bar
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(),
                        "Person information is null", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure, including a null name, is logged and the progress dialog dismissed.
            Crashlytics.logException(e);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    // ASYNC TASK FOR RETRIEVING THE PET AND SAVING ALL SETTINGS
    private class SaveSettingsTask extends AsyncTask<String, Void, Pet> {

        @Override
        protected Pet doInBackground(String... userid) {
            // Only the first argument is used.
            String userId = userid[0];

            Pet result = null;

            try {
                // If the remote call fails, the exception is logged and null is returned, so
                // onPostExecute only dismisses the dialog.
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

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // With no pet found, no settings are written and the screen stays open after the
            // dialog is dismissed.
            if (pet != null) {
                try {
                    // A failure to store the pet locally is logged, and the settings below are
                    // still written.
                    mPetService.addLocalAsync(pet);
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }

                String petName = pet.getPetName();

                // Both branches write the same settings from their own provider's User: the
                // email-based ID, both social ids, the pet name, units km and kg, weight "0" and
                // the names. The sync service then starts and SplashActivity opens.
                if (mIsFacebookLogin) {
                    SettingsService settingsService = new SettingsService(WelcomeActivity.this);
                    settingsService.setSPEmail(mNewUserFacebook.getID());
                    settingsService.setSPFacebookID(mNewUserFacebook.getFacebookId());
                    settingsService.setSPGoogleID(mNewUserFacebook.getGoogleId());
                    settingsService.setSPPetname(petName);
                    settingsService.setDistanceUnit("km", WelcomeActivity.this);
                    settingsService.saveWeight("0", WelcomeActivity.this);
                    settingsService.saveWeightUnit("kg", WelcomeActivity.this);
                    settingsService.saveFirstName(mNewUserFacebook.getFirstName(), WelcomeActivity.this);
                    settingsService.saveLastName(mNewUserFacebook.getLastName(), WelcomeActivity.this);

                    // Activate sync service as one time sync
                    syncUserData();

                    Intent mainActivity = new Intent(WelcomeActivity.this, SplashActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing SplashActivity
                    // in the task instead of stacking another one on top.
                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainActivity);
                } else if (mIsGoogleLogin) {
                    SettingsService settingsService = new SettingsService(WelcomeActivity.this);
                    settingsService.setSPEmail(mNewUserGoogle.getID());
                    settingsService.setSPFacebookID(mNewUserGoogle.getFacebookId());
                    settingsService.setSPGoogleID(mNewUserGoogle.getGoogleId());
                    settingsService.setSPPetname(petName);
                    settingsService.setDistanceUnit("km", WelcomeActivity.this);
                    settingsService.saveWeight("0", WelcomeActivity.this);
                    settingsService.saveWeightUnit("kg", WelcomeActivity.this);
                    settingsService.saveFirstName(mNewUserGoogle.getFirstName(), WelcomeActivity.this);
                    settingsService.saveLastName(mNewUserGoogle.getLastName(), WelcomeActivity.this);

                    syncUserData();

                    Intent mainActivity = new Intent(WelcomeActivity.this, SplashActivity.class);
                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainActivity);
                }
            }
        }

        /**
         * Starts SyncService once; it is called only after the settings have been written.
         */
        private void syncUserData() {
            Intent sync = new Intent(WelcomeActivity.this, SyncService.class);
            startService(sync);
        }
    }

    // ASYNC TASK FOR RETRIEVING USER ON REMOTE DB
    private class UserCheckRemoteTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... id) {
            User remoteUser = null;

            try {
                // The first lookup uses the social id. If neither flag is set, remoteUser stays
                // null and the task returns false.
                if (mIsFacebookLogin) {
                    remoteUser = mUserService.getByFacebookIDRemoteAsync(id[0]);
                } else if (mIsGoogleLogin) {
                    remoteUser = mUserService.getByGoogleIDRemoteAsync(id[0]);
                }
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }

            // The fallback uses the email-based ID, so an account created with the same email but
            // without this social id still counts as registered.
            if (remoteUser == null) {
                try {
                    if (mIsFacebookLogin) {
                        remoteUser = mUserService.getByIdRemoteAsync(mNewUserFacebook.getID());
                    } else if (mIsGoogleLogin) {
                        remoteUser = mUserService.getByIdRemoteAsync(mNewUserGoogle.getID());
                    }
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }
            }

            if (remoteUser == null) {
                return false;
            }
            // Saved for onPostExecute, which stores it locally and passes its ID to
            // SaveSettingsTask.
            mLoggedInUser = remoteUser;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isRegisteredRemote) {
            super.onPostExecute(isRegisteredRemote);

            if (isRegisteredRemote) {
                try {
                    // Copying the remote user into the local store lets the next login succeed in
                    // UserCheckLocalTask without a remote call.
                    mUserService.addLocalAsync(mLoggedInUser);
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }
                new SaveSettingsTask().execute(mLoggedInUser.getID());
            } else {
                // An unregistered user goes to NewPetActivity with the profile as extras; the
                // provider id travels under "facebookID" or "googleID" depending on the active
                // flag.
                Intent newPetActivity = new Intent(WelcomeActivity.this, NewPetActivity.class);

                if (mIsFacebookLogin) {
                    newPetActivity.putExtra("id", mNewUserFacebook.getID());
                    newPetActivity.putExtra("lastName", mNewUserFacebook.getLastName());
                    newPetActivity.putExtra("firstName", mNewUserFacebook.getFirstName());
                    newPetActivity.putExtra("facebookID", mNewUserFacebook.getFacebookId());
                } else if (mIsGoogleLogin) {
                    newPetActivity.putExtra("id", mNewUserGoogle.getID());
                    newPetActivity.putExtra("lastName", mNewUserGoogle.getLastName());
                    newPetActivity.putExtra("firstName", mNewUserGoogle.getFirstName());
                    newPetActivity.putExtra("googleID", mNewUserGoogle.getGoogleId());
                }

                // The dialog is dismissed before leaving because this branch does not reach
                // SaveSettingsTask, which would otherwise dismiss it.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                startActivity(newPetActivity);
            }
        }
    }

    // ASYNC TASK FOR CHECKING IF USER IS LOCAL
    private class UserCheckLocalTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... id) {
            // Same two-step pattern as the remote check, first by social id and then by the
            // email-based ID, but against the local store.
            User localUser = null;

            try {
                if (mIsFacebookLogin) {
                    localUser = mUserService.getByFacebookIDLocalAsync(id[0]);
                } else if (mIsGoogleLogin) {
                    localUser = mUserService.getByGoogleIDLocalAsync(id[0]);
                }
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }

            if (localUser == null) {
                if (mIsFacebookLogin) {
                    try {
                        localUser = mUserService.getByIdLocalAsync(mNewUserFacebook.getID());
                    } catch (ExecutionException e) {
                        Crashlytics.logException(e);
                    } catch (InterruptedException e) {
                        Crashlytics.logException(e);
                    }
                } else if (mIsGoogleLogin) {
                    try {
                        localUser = mUserService.getByIdLocalAsync(mNewUserGoogle.getID());
                    } catch (ExecutionException e) {
                        Crashlytics.logException(e);
                    } catch (InterruptedException e) {
                        Crashlytics.logException(e);
                    }
                }
            }

            if (localUser == null) {
                return false;
            }
            mLoggedInUser = localUser;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSynced) {
            super.onPostExecute(isSynced);
            // A local hit skips the remote check; a miss passes the provider's social id on to
            // UserCheckRemoteTask.
            if (isSynced) {
                new SaveSettingsTask().execute(mLoggedInUser.getID());
            } else {
                if (mIsFacebookLogin) {
                    new UserCheckRemoteTask().execute(mNewUserFacebook.getFacebookId());
                } else if (mIsGoogleLogin) {
                    new UserCheckRemoteTask().execute(mNewUserGoogle.getGoogleId());
                }
            }
        }
    }
}

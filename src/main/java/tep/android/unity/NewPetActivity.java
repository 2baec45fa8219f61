/*
 * Completes sign-up by creating the user's first pet. onCreate builds a User from the intent
 * extras with fixed starting values and fills the name field with a random giraffe name, and
 * onResume builds the user and pet services. A tap on register while online runs UserSignUpTask,
 * whose success starts PetInsertTask. A successful pet insert saves the user's details and default
 * units in settings, starts SyncService and opens SplashActivity. A failure in either task brings
 * the button back and shows a snackbar.
 */
package tep.android.unity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.flurry.android.FlurryAgent;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushFailedException;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.concurrent.ExecutionException;

import tep.android.unity.Services.SyncService;
import tep.android.unity.models.Pet;
import tep.android.unity.models.User;
import tep.android.unity.service.PetService;
import tep.android.unity.service.UserService;
import tep.android.unity.service.tep.android.unity.service.implemented.PetServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.utils.GiraffeNameGenerator;
import tep.android.unity.utils.GoogleAnalyticsBuilder;

public class NewPetActivity extends AppCompatActivity {

    /**
     * Created anew in each onResume; a failed construction is only logged, and the tasks call
     * these services without a null check.
     */
    private UserService mUserService;
    private PetService mPetService;
    /**
     * Filled once in onCreate, then read by both tasks and by the settings writes after the pet is
     * stored.
     */
    private User mNewUser;

    @Bind(R.id.btnRegisterPet)
    Button mBtnRegisterPet;
    @Bind(R.id.txtPetname)
    TextView mTxtPetName;
    @Bind(R.id.prgLoading)
    ProgressWheel mPrgLoading;
    @Bind(R.id.container)
    RelativeLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pet);
        ButterKnife.bind(this);

        initializeFlurry();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        mNewUser = new User();
        // The activity must be started with extras, or getExtras returns null here; the id extra
        // serves as both the ID and the email.
        mNewUser.setID(intent.getExtras().getString("id"));
        mNewUser.setEmail(intent.getExtras().getString("id"));
        mNewUser.setLastName(intent.getExtras().getString("lastName"));
        mNewUser.setFirstName(intent.getExtras().getString("firstName"));
        mNewUser.setFacebookId(intent.getExtras().getString("facebookID"));
        mNewUser.setGoogleId(intent.getExtras().getString("googleID"));
        // Every new user starts with 3500 points and a weight of 80.
        mNewUser.setPoints(3500);
        mNewUser.setWeight(80.0f);
        mNewUser.setmOsType("Android");

        mBtnRegisterPet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button while the wheel shows keeps a second tap from starting another
                // sign-up until a failure brings the button back.
                if (isNetworkAvailable()) {
                    mBtnRegisterPet.setVisibility(View.INVISIBLE);
                    mPrgLoading.setVisibility(View.VISIBLE);
                    new UserSignUpTask().execute();
                } else {
                    Snackbar.make(mContainer, "Check your internet connection.", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // The field is only a suggestion: the pet is named from whatever text it holds when the
        // sign-up task finishes.
        mTxtPetName.setText(GiraffeNameGenerator.getRandomGiraffeName());
    }

    /**
     * True only when an active network exists and reports connected; no active network gives null
     * and so false. This checks only at tap time and doesn't ensure the remote calls succeed.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both services are rebuilt on every resume; if the pet service fails, the user service
        // may be new while the pet service stays the old one.
        try {
            mUserService = new UserServiceImpl(this);
            mPetService = new PetServiceImpl(this);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }
    }

    private void initializeFlurry() {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "FLURRY_API_KEY");
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        // Reports a screen view under the name NewPetPage on every start.
        GoogleAnalyticsBuilder.sendActivity("NewPetPage", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }


    /**
     * Adds the user remotely and then locally. The pet insert runs only when both steps worked.
     */
    public class UserSignUpTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The remote add runs first; if it throws, the local add is skipped and false is returned.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isSignedUp = false;
            try {
                mUserService.addRemoteAsync(mNewUser);
                mUserService.addLocalAsync(mNewUser);
                isSignedUp = true;
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            } catch (MobileServicePushFailedException e) {
                Crashlytics.logException(e);
            }
            return isSignedUp;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (!aBoolean) {
                mBtnRegisterPet.setVisibility(View.VISIBLE);
                mPrgLoading.setVisibility(View.INVISIBLE);
                Snackbar.make(mContainer, "Sorry, something happened.", Snackbar.LENGTH_SHORT).show();
                return;
            }
            // The pet takes the current field text and is tied to the new user by ID.
            String name = mTxtPetName.getText().toString();
            Pet pet = new Pet(name);
            pet.setUserId(mNewUser.getID());
            new PetInsertTask().execute(pet);
        }
    }


    /**
     * Adds the pet remotely and then locally; its result chooses between finishing sign-up and
     * bringing the register button back.
     */
    public class PetInsertTask extends AsyncTask<Pet, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Pet... params) {
            Pet pet = params[0];
            boolean isInserted = false;
            try {
                // The remote add returns the pet's ID, which is set before the local add so the
                // local copy carries the same ID.
                String petID = mPetService.addRemoteAsync(pet);
                pet.setID(petID);
                mPetService.addLocalAsync(pet);
                isInserted = true;
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            } catch (MobileServicePushFailedException e) {
                Crashlytics.logException(e);
            }
            return isInserted;
        }

        @Override
        protected void onPostExecute(Boolean isInserted) {
            super.onPostExecute(isInserted);
            if (isInserted) {
                String name = mTxtPetName.getText().toString();
                SettingsService settingsService = new SettingsService(NewPetActivity.this);
                // The user ID is what settings keep as the email, matching how onCreate set both
                // from the same extra.
                settingsService.setSPEmail(mNewUser.getID());
                settingsService.setSPFacebookID(mNewUser.getFacebookId());
                settingsService.setSPGoogleID(mNewUser.getGoogleId());
                settingsService.setSPPetname(name);
                // New accounts start with kilometres, kilograms and a saved weight of 0.
                settingsService.setDistanceUnit("km", NewPetActivity.this);
                settingsService.saveWeight("0", NewPetActivity.this);
                settingsService.saveWeightUnit("kg", NewPetActivity.this);
                settingsService.saveFirstName(mNewUser.getFirstName(), NewPetActivity.this);
                settingsService.saveLastName(mNewUser.getLastName(), NewPetActivity.this);
                // Sync starts before the move to the splash screen.
                syncUserData();
                Answers.getInstance().logSignUp(new SignUpEvent());
                Intent mainActivity = new Intent(NewPetActivity.this, SplashActivity.class);
                // If SplashActivity is already in the task, the activities above it, this one
                // included, are closed; otherwise a new one starts on top.
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainActivity);
            } else {
                mBtnRegisterPet.setVisibility(View.VISIBLE);
                mPrgLoading.setVisibility(View.INVISIBLE);
                Snackbar.make(mContainer, "Sorry, something happened.", Snackbar.LENGTH_SHORT).show();
            }
        }

        /**
         * Starts SyncService with no extras, so it gets no data from this screen.
         */
        private void syncUserData(){
            Intent intend = new Intent(NewPetActivity.this, SyncService.class);
            startService(intend);
        }
    }
}

/*
 * Hosts a Unity player as the main screen, wraps the window content in a navigation drawer, and
 * forwards lifecycle, focus, configuration, key and touch events to the player. On each resume it
 * rebuilds the user and pet services and starts background music. It then chains GetUserTask into
 * GetPetAsync to load the stored user's pet from local storage. A loaded pet fills the drawer
 * header, hands its health to UnityHelper, and reveals the roadmap, camera and toolbar; a missing
 * user or pet opens the login screen. Drawer items only record a choice in mNewIntent, and the
 * drawer's close callback does the navigation.
 */
package tep.android.unity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

import tep.android.unity.Services.BackgroundMusicService;
import tep.android.unity.Services.SyncService;
import tep.android.unity.models.Pet;
import tep.android.unity.models.User;
import tep.android.unity.service.PetService;
import tep.android.unity.service.UserService;
import tep.android.unity.service.tep.android.unity.service.implemented.PetServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.utils.GoogleAnalyticsBuilder;
import tep.android.unity.utils.ImageChooser;
import tep.android.unity.utils.RateMeMaybe;
import tep.android.unity.utils.UnityHelper;

public class MainActivity extends AppCompatActivity{
    private UserService mUserService;
    private PetService mPetService;

    /**
     * Read from preferences only in onCreate, so a value stored while this activity lives is not
     * seen until it is created again.
     */
    private String mLastUserEmail;
    private SharedPreferences mPreferences;
    private TextView mSyncTimeText;
    /**
     * Main-thread handler used to run the delayed refresh after a pet load.
     */
    private Handler mHandler = new Handler();
    private static final String PREFS_NAME = "Tep";
    /**
     * Static so that the static helpers can start activities; onCreate sets it to this activity.
     */
    private static Context mContext;
    /**
     * Shared with the static goToDiedShop. It starts at 1, so until a pet loads every shop path
     * treats the pet as alive; zero or below counts as dead.
     */
    private static int mHealth = 1;
    private UnityPlayer mUnityPlayer;
    private RelativeLayout mUnityView;
    /**
     * Static like mContext; it is made visible only after a pet has loaded.
     */
    private static ImageView mCameraButton;
    private DrawerLayout mDrawerLayout;
    /**
     * Pending drawer choice (Shop, History, Wearables or Settings), acted on in onDrawerClosed;
     * null or an empty string means nothing to open.
     */
    private String mNewIntent;
    private DrawerLayout mDrawerContainer;
    /**
     * True while leaving for another screen of this app, so that onPause keeps the background
     * music service running; onResume clears it.
     */
    private boolean mIsNavigated = false;

    /**
     * Filled by ButterKnife.bind in onCreate through MainActivity$$ViewBinder, and hidden until a
     * pet loads.
     */
    @Bind(R.id.roadmap_button)
    FloatingActionButton mRoadmapButton;

    /**
     * Null until the first pet load calls createActionBar, which is why onOptionsItemSelected
     * checks it.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    RelativeLayout mToolbarContainer;

    /**
     * Shares a saved screenshot through a chooser. The argument must be a String path, or the cast
     * throws ClassCastException. If building the file Uri fails, the exception is logged and the
     * chooser still opens, with no stream attached.
     */
    private static void saveToGallery(Object pathForSavedScreenshot){
        Answers.getInstance().logCustom(new CustomEvent("Screenshot share"));

        String pathForSavedScreenshotString = (String) pathForSavedScreenshot;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");

        Uri uri=null;
        try {
            uri = Uri.fromFile(new File(pathForSavedScreenshotString));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        if (uri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        Intent chooser = Intent.createChooser(shareIntent, "Share your screenshot via");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(chooser);
    }

    /**
     * Opens DiedShopActivity only when mHealth is zero or below and does nothing otherwise, so
     * callers choose the normal shop themselves.
     */
    private static void goToDiedShop() {
        if (mHealth<=0) {
            Answers.getInstance().logCustom(new CustomEvent("Go to died treats"));
            Intent intentShop = new Intent(mContext, DiedShopActivity.class);
            mContext.startActivity(intentShop);
        }
    }

    /**
     * Hands this activity and the current mHealth to UnityHelper.setAllData.
     */
    private void setBackgroundFromSettings() {
        UnityHelper unityHelper = new UnityHelper();
        unityHelper.setAllData(this, mHealth);
    }

    /**
     * Posted 1500 ms after a pet loads to call setAllData a second time. removeCallbacks drops any
     * still-queued copies, so two loads in quick succession lead to a single run.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setBackgroundFromSettings();
            mHandler.removeCallbacks(runnable);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(R.layout.activity_main);
        // Binding must come after setContentView, because it looks up roadmap_button in that
        // layout.
        ButterKnife.bind(this);

        // Initialize Flurry
        initializeFlurry();
        mCameraButton = (ImageView) findViewById(R.id.screenshot_button);
        // Stored statically for saveToGallery and goToDiedShop.
        mContext = this;
        // Stays hidden until GetPetAsync has a pet.
        mRoadmapButton.hide();
        LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reparents the window content. The decor view's first child, which holds the layout set
        // above, is moved into the drawer's container frame, and the drawer becomes the decor's
        // child, so the drawer covers the whole screen including the toolbar.
        mDrawerContainer = (DrawerLayout)inflater.inflate(R.layout.drawer, null);
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        View child = decor.getChildAt(0);
        decor.removeView(child);
        FrameLayout container = (FrameLayout) mDrawerContainer.findViewById(R.id.container);
        container.addView(child);
        decor.addView(mDrawerContainer);
        // Looked up after the reparenting, so the window search also covers the inflated drawer
        // layout.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.navigation_drawer_shadow, GravityCompat.START);
        mPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Null when the key is absent; the email label then keeps its layout text, and onResume
        // loads no user or pet.
        mLastUserEmail = mPreferences.getString("lastUserEmail", null);
        TextView emailText = (TextView) mDrawerContainer.findViewById(R.id.txt_user_email);
        mSyncTimeText = (TextView) mDrawerContainer.findViewById(R.id.last_sync_time);

        if (mLastUserEmail != null) {
            emailText.setText(mLastUserEmail);
        }

        setupDrawerMenuButtons();
        mUnityView = (RelativeLayout)findViewById(R.id.view1);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Index 0 puts the Unity view first among view1's children, so it is drawn beneath the
        // others.
        mUnityView.addView(mUnityPlayer.getView(), 0, lp);

        initializeExerciseButtons();

        mCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Unity scene takes the screenshot; the activity only relays the request.
                UnityPlayer.UnitySendMessage("GOD_object", "OwnSaveScreenShot", "");
            }
        });

        mToolbarContainer = (RelativeLayout) findViewById(R.id.toolbar_container);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.drawer_toolbar);

        // The toolbar becomes the action bar, so its home button can toggle the drawer through
        // onOptionsItemSelected once mDrawerToggle exists.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initializeExerciseButtons() {

        // Clears any pending drawer choice and pauses Unity before opening the roadmap; setting
        // mIsNavigated keeps the music playing through the coming onPause.
        mRoadmapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNewIntent = "";
                mUnityPlayer.pause();
                mIsNavigated = true;
                Intent intentRoadmap = new Intent(MainActivity.this, RoadmapActivity.class);
                startActivity(intentRoadmap);
            }
        });
    }

    private void initializeFlurry() {
        // Initialised in onCreate, before onStart opens a Flurry session.
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    /**
     * Shop, diary, wearables and settings only record a target in mNewIntent and close the drawer;
     * the screen is started in onDrawerClosed once the drawer has settled. Feedback, invite and
     * sync act at once.
     */
    private void setupDrawerMenuButtons() {
        RelativeLayout shopButton = (RelativeLayout) mDrawerContainer.findViewById(R.id.shop_button);
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNewIntent = "Shop";
                mDrawerLayout.closeDrawers();
            }
        });
        RelativeLayout diaryButton = (RelativeLayout) mDrawerContainer.findViewById(R.id.diary_button);
        diaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNewIntent = "History";
                mDrawerLayout.closeDrawers();
            }
        });
        RelativeLayout wearablesButton = (RelativeLayout) mDrawerContainer.findViewById(R.id.wearables_button);
        wearablesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNewIntent = "Wearables";
                mDrawerLayout.closeDrawers();
            }
        });
        RelativeLayout settingsButton = (RelativeLayout) mDrawerContainer.findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNewIntent = "Settings";
                mDrawerLayout.closeDrawers();
            }

        });

        RelativeLayout feedbackButton = (RelativeLayout) mDrawerContainer.findViewById(R.id.btnFeedback);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an outside page without setting mIsNavigated, so the onPause that follows
                // stops the background music.
                GoogleAnalyticsBuilder.sendEvent("Feedback button", MainActivity.this);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.petapp.example/feedback")));

            }
        });

        RelativeLayout invite = (RelativeLayout)mDrawerContainer.findViewById(R.id.invite_button);
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the invite screen right away, without closing the drawer first.
                mIsNavigated = true;
                Intent invite = new Intent(MainActivity.this, InviteActivity.class);
                startActivity(invite);
            }
        });

        RelativeLayout sync = (RelativeLayout)mDrawerContainer.findViewById(R.id.sync_button);
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This text stays until SyncData's onPostExecute rewrites the label.
                mSyncTimeText.setText("Syncing...");
                new SyncData().execute();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        GoogleAnalyticsBuilder.sendActivity("MainPage", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Runs after each pet load. Health arrives as a string and is parsed back to an int for the
     * heart image, for example health 3 becomes "3" and then 3. It also sets the heart's click
     * target and the pet name, and replaces the drawer toggle and listener with new ones.
     */
    private void createActionBar(String name, String health) {
        LinearLayout mHearthButton = (LinearLayout) mDrawerContainer.findViewById(R.id.btnHearth);
        mHearthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsBuilder.sendEvent("Shop from toolbar", MainActivity.this);
                mNewIntent = "";

                if (mHealth<=0) {
                    goToDiedShop();
                }
                else {
                    Intent intentShop = new Intent(MainActivity.this, ShopActivityV2.class);
                    startActivity(intentShop);
                }
            }
        });

        ImageView hearthImage = (ImageView) mDrawerContainer.findViewById(R.id.hearth_image);
        hearthImage.setImageDrawable(ImageChooser.getHearthImageDrawableByHealth(this, Integer.parseInt(health)));

        TextView txtPetname = (TextView) mDrawerContainer.findViewById(R.id.txtPetnameOnActionBar);
        txtPetname.setText(name);

        // The switch resets mNewIntent to an empty string, which matches no case, so a later close
        // without a new selection navigates nowhere and leaves mIsNavigated unset.
        mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,R.string.ns_menu_open,R.string.ns_menu_close){

            /** Called when a drawer has settled in a completely closed state */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                // mIsNavigated is set for any non-empty choice before the switch, so the music
                // keeps running when the chosen screen pauses this one.
                if (mNewIntent != null && !mNewIntent.isEmpty()) {
                    mIsNavigated = true;
                    switch (mNewIntent){
                        case "Shop":
                            mNewIntent = "";
                            // At zero health or below, the died shop is opened in place of the
                            // normal shop.
                            if (mHealth<=0) {
                                goToDiedShop();
                            }
                            else {
                                Intent intentShop = new Intent(MainActivity.this, ShopActivityV2.class);
                                startActivity(intentShop);
                            }
                            break;
                        case "History":
                            mNewIntent = "";
                            Intent intentHistory = new Intent(MainActivity.this, DiaryActivity.class);
                            startActivity(intentHistory);
                            break;
                        case "Wearables":
                            mNewIntent = "";
                            Intent intentWearables = new Intent(MainActivity.this, WearablesActivity.class);
                            startActivity(intentWearables);
                            break;
                        case "Settings":
                            mNewIntent = "";
                            Intent intentSettings = new Intent(MainActivity.this, SettingsActivity.class);
                            startActivity(intentSettings);
                            break;
                    }
                }
            }

            /** Called when a drawer has settled in a completely open state */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; every other item falls
        // through to the default handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy () {
        // The player quits before the activity's own teardown.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override protected void onPause() {
        super.onPause();
        // Unity is paused on every pause, but the music stops only when mIsNavigated is false; a
        // Home press, for example, leaves it false.
        mUnityPlayer.pause();

        if (!mIsNavigated) {
            Intent svc = new Intent(this, BackgroundMusicService.class);
            stopService(svc);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so that the next onPause stops the music unless a navigation handler sets
        // the flag again.
        mIsNavigated = false;

        mUnityPlayer.resume();

        try {
            // The services are rebuilt on each resume; if construction throws, the fields keep
            // their previous values, or stay null on the first resume, and nothing is loaded.
            mUserService = new UserServiceImpl(this);
            mPetService = new PetServiceImpl(this);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }

        Intent svc = new Intent(this, BackgroundMusicService.class);
        // Runs on every resume; starting a service that is already running only delivers another
        // start command.
        startService(svc);
        setUserCover();
        setUserFullNameOnDrawer();
        // Without a stored email or the services no user or pet is loaded, so the roadmap, camera
        // and toolbar stay hidden.
        if(mLastUserEmail != null && mUserService != null && mPetService != null) {
            // GetUserTask loads the user by email, then GetPetAsync loads that user's pet; only
            // the pet step changes the UI.
            new GetUserTask().execute(mLastUserEmail);
        }
        showLastSyncTime();
    }

    /**
     * Shows how long ago lastSyncTime was, in whole hours, or in whole minutes when under an hour.
     * With no stored value the default is now, which gives "Just now". For example, 59 minutes
     * gives "59 minutes ago", 95 minutes gives "1 hour ago", and 130 minutes gives "2 hours ago".
     */
    private void showLastSyncTime() {
        long time = mPreferences.getLong("lastSyncTime", new Date().getTime());

        Instant firstInstant = Instant.ofEpochMilli(time);
        Instant secondInstant = Instant.ofEpochMilli(new Date().getTime());

        Duration between = Duration.between(firstInstant, secondInstant);

        // abs() makes a stored time in the future read the same as one equally far in the past.
        long minutes = between.abs().toMinutes();
        long hours = between.abs().toHours();

        if (hours > 0) {
            if (hours == 1L) {
                mSyncTimeText.setText(Long.toString(hours) + " hour ago");
            } else {
                mSyncTimeText.setText(Long.toString(hours) + " hours ago");
            }
        } else {
            if (minutes == 0) {
                mSyncTimeText.setText("Just now");
            } else if (minutes == 1L) {
                mSyncTimeText.setText(Long.toString(minutes) + " minute ago");
            } else {
                mSyncTimeText.setText(Long.toString(minutes) + " minutes ago");
            }
        }
    }

    private void setUserCover() {
        ImageView imgUserCover = (ImageView) mDrawerContainer.findViewById(R.id.imgUserCover);
        // Glide loads the cover, chosen from the background saved in settings, asynchronously into
        // the drawer header.
        Glide.with(this).load(ImageChooser.getCoverByBackgroundSavedInSettings(this)).fitCenter().dontAnimate().into(imgUserCover);
    }

    private void setUserFullNameOnDrawer(){
        TextView txtName = (TextView) mDrawerContainer.findViewById(R.id.txt_user_name);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userFirstName = sharedPreferences.getString("prefUserFirstName", null);
        String userLastName = sharedPreferences.getString("prefUserLastName", null);
        // Both names must be present; otherwise the label keeps its earlier text.
        if(userFirstName != null && userLastName != null)
            txtName.setText(userFirstName + " " + userLastName);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE events go straight to Unity here; down and up events reach
        // onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)  { return mUnityPlayer.injectEvent(event); }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back closes an open drawer; otherwise it moves the task to the background, so the
        // activity is not finished and onDestroy does not quit the player. Returning true consumes
        // every key-down, so none reach Unity or the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(mDrawerLayout.isDrawerOpen(GravityCompat.START)){
                mDrawerLayout.closeDrawers();
            }
            else {
                moveTaskToBack(true);
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events that no view consumed are passed to Unity.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event){
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * startService only queues the start, so onPostExecute refreshes the label at once from
     * whatever lastSyncTime is stored at that moment.
     */
    private class SyncData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            Intent sync = new Intent(MainActivity.this, SyncService.class);
            startService(sync);

            return null;
        }

        @Override
        protected void onPostExecute(Void isSynced) {
            super.onPostExecute(isSynced);

            showLastSyncTime();
        }
    }

    /**
     * Loads the pet for a user id from local storage off the main thread.
     */
    private class GetPetAsync extends AsyncTask<String, Void, Pet> {
        @Override
        protected Pet doInBackground(String... userIDs) {
            String userID = userIDs[0];

            Pet pet = null;

            try {
                pet = mPetService.getByUserIdLocalAsync(userID);
            } catch (ExecutionException | InterruptedException e) {
                // On a failed lookup the splash screen is started; pet stays null, so
                // onPostExecute also starts the login screen.
                startActivity(new Intent(MainActivity.this, SplashActivity.class));
            }

            return pet;
        }

        @Override
        protected void onPostExecute(Pet pet) {
            super.onPostExecute(pet);
            if(pet != null) {
                SettingsService settingsService = new SettingsService(MainActivity.this);
                String petNameFromSettings = settingsService.getPetName(MainActivity.this);

                // A name saved in settings takes priority; if it is empty, the pet's stored name
                // is shown and saved to settings for later loads.
                if (petNameFromSettings.isEmpty()) {
                    settingsService.setPetName(MainActivity.this, pet.getPetName());
                    createActionBar(pet.getPetName(), Integer.toString((int)pet.getHealth()));
                }
                else {
                    createActionBar(petNameFromSettings, Integer.toString((int)pet.getHealth()));
                }

                // Cast to int. If getHealth carries a fraction, 0.5 becomes 0 and the pet is
                // marked dead.
                mHealth = (int) pet.getHealth();
                if (mHealth<=0) {
                    settingsService.setIsPetDead(true);
                }
                else {
                    settingsService.setIsPetDead(false);
                }

                // Unity receives the health now and again 1500 ms later through runnable.
                UnityHelper unityHelper = new UnityHelper();
                unityHelper.setAllData(MainActivity.this, mHealth);
                mRoadmapButton.show();
                mCameraButton.setVisibility(View.VISIBLE);
                mToolbarContainer.setVisibility(View.VISIBLE);
                mHandler.postDelayed(runnable, 1500);
            }
            else {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
            // The rating prompt is offered in both cases, whether the pet loaded or the login
            // screen was opened.
            showRate();
        }
    }

    /**
     * Sets the rating dialog's prompt minimums, texts and buttons, then leaves the showing to
     * RateMeMaybe.run.
     */
    private void showRate() {
        RateMeMaybe rmm = new RateMeMaybe(this);
        rmm.setPromptMinimums(1, 10, 1, 10);
        rmm.setDialogMessage("If you love the atmosphere of Tep and your cute pet, rate it and provide your opinion. Thanks a lot!");
        rmm.setDialogTitle("Do you like Tep?");
        rmm.setPositiveBtn("Rate It Now!");
        rmm.setNegativeBtn("Never");
        rmm.setNeutralBtn("Not Now");
        rmm.run();
    }

    /**
     * Looks up the user with the stored email passed in as the id.
     */
    private class GetUserTask extends AsyncTask<String, Void, User> {
        @Override
        protected User doInBackground(String... ids) {
            String id = ids[0];

            User user = null;

            try {
                user = mUserService.getByIdLocalAsync(id);
            } catch (ExecutionException | InterruptedException e) {
                // Same failure handling as GetPetAsync: the splash screen now, then the login
                // screen in onPostExecute because user stays null.
                startActivity(new Intent(MainActivity.this, SplashActivity.class));
            }

            return user;
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);
            if (user != null) {
                // The pet lookup is keyed by the user's ID, not the email.
                new GetPetAsync().execute(user.getID());
            }
            else
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
        }
    }
}

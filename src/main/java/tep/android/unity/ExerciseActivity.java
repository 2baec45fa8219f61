/*
 * Runs the live screen of one exercise session: it starts and binds the exercise service, then
 * polls it every second to refresh distance, speed, calories, pace, a status notification, spoken
 * progress and the route on the map. Elapsed time lives in a Chronometer whose base is rebuilt
 * from the start time and the pause total whenever the screen resumes. onSaveInstanceState and
 * onCreate carry those values across recreation. Pause, resume and stop come from the two buttons
 * and the back key. Stopping tells the service to finish, clears the loops and the notification,
 * and opens the summary screen with the session's figures.
 */
package tep.android.unity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tep.android.unity.Services.ExerciseService;
import tep.android.unity.utils.GoogleAnalyticsBuilder;

public class ExerciseActivity extends AppCompatActivity {

    public static final String SAVED_STATE_ACTION_BAR_HIDDEN = "saved_state_action_bar_hidden";
    private static final String PREFS_NAME = "Tep";
    // Update and fastest interval for google locations
    private static final long FASTEST_INTERVAL = 1000; /* 1 sec */
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    private static final long UPDATE_INTERVAL = 5000; /* 5 secs */
    private static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    private final static String TAG = "DemoActivity";
    private final static int MILLISECONDS_PER_SECOND = 1000;
    /**
     * Set true as soon as onResume asks to bind, not only when onServiceConnected fires. onPause
     * clears it after unbinding, and it decides whether onResume binds again.
     */
    boolean mBound = false;
    private GoogleMap mMap;
    /**
     * Starts as the blue polyline built in onCreate and is replaced by the service's polyline once
     * CreateAndGetPolyline finishes. New points go into whichever object it holds at the time.
     */
    private PolylineOptions mRoute;
    private LatLng mRoutePoint;
    private String mDistanceUnitToAudio;
    /**
     * Unit labels for the screen and the summary. They stay null unless the distance preference is
     * km or mi.
     */
    private String mTxtDistanceUnit, mTxtAvgSpeedUnit;
    private boolean mIsAudioCoachOn = false;
    /**
     * Whole distance units already announced, starting at 0, so speechTextIfNeeded speaks once for
     * each new unit.
     */
    private int mLastSavedDistance;
    private boolean isPaused = false;
    /**
     * Chronometer base minus the clock at the moment of pausing, which is the negative of the time
     * shown then. For example, pausing at 1:00 stores -60000.
     */
    private long mLastPause;
    // The current exercise type and the total paused time
    private byte mType;
    /**
     * Each pause adds its length here as a negative number of milliseconds. Subtracting it in
     * onResume therefore moves the chronometer base forward by the total paused time.
     */
    private long mAllPausedTime;

    // Bound service which collects location data for the exercise
    private ExerciseService mService;
    /**
     * Points, start time, distance and formatted pace are cached from the service so the summary
     * extras can still be built after stopping.
     */
    private int mPoints;
    private Date mStartTime;
    private float mDistance;
    private String mPaceInMinSec;


    @Bind(R.id.txtExerciseAvgSpeed)
    TextView mTxtExerciseAvgSpeed;
    @Bind(R.id.txtExerciseCalories)
    TextView mTxtExerciseCalories;
    @Bind(R.id.txtExerciseDistance)
    TextView mTxtExerciseDistance;
    @Bind(R.id.pause_button)
    FloatingActionButton mPauseButton;
    @Bind(R.id.stop_button)
    FloatingActionButton mStopButton;
    @Bind(R.id.chrTimer)
    Chronometer mChrTimer;
    @Bind(R.id.type_image)
    ImageView mTypeImage;
    @Bind(R.id.type_text)
    TextView mTypeText;
    @Bind(R.id.gps_image)
    ImageView mGPSImage;
    @Bind(R.id.background_img)
    ImageView mBackgroundImage;
    // used to handle updates every x seconds of all data from the running service
    private Handler mExerciseHandler = new Handler();
    // used handle the pause and play animation
    private Handler mAnimationHandler = new Handler();
    private Intent mExerciseServiceIntent;
    private TextToSpeech mTextToSpeech;
    /**
     * Polling loop on the main thread. It copies points and distance from the service, then
     * refreshes the text, notification, speech and route. It relies on mService being set, and
     * only onServiceConnected posts it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mPoints = mService.getmPointsForActivity();
            mDistance = mService.getmDistanceForActivity();
            setTextFromServiceData();
            updateNotification();
            speechTextIfNeeded();
            getPoint();
            // Reposts itself, so the loop only ends through removeCallbacks in stopExercise or
            // onDestroy.
            mExerciseHandler.postDelayed(this, 1000);
        }
    };
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            YoYo.with(Techniques.Pulse)
                    .duration(700)
                    .playOn(findViewById(R.id.chrTimer));
            // The pulse repeats every 700 ms until playExercise, stopExercise or onDestroy removes this
            // callback.
            mAnimationHandler.postDelayed(this, 700);

        }
    };
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ExerciseService.LocalBinder binder = (ExerciseService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

            // Fetches the service's polyline off the main thread. The result replaces mRoute, so
            // the map then draws the route the service has kept.
            new CreateAndGetPolyline().execute(); // creating and getting the Polyline Options object from
            // the service into the acitivty

            if (!isPaused) {
                // A session that reconnects while paused keeps its chronometer stopped.
                mChrTimer.start(); // starts the chronometer
            }
            // starts the runnable which will do an action every second; a reconnect replaces the
            // loop that is still running instead of adding a second one
            mExerciseHandler.removeCallbacks(runnable);
            mExerciseHandler.postDelayed(runnable, 1000);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_exercise);

        ButterKnife.bind(this);

        mExerciseServiceIntent = new Intent(this, ExerciseService.class);

        // Grabbing the intent from the previous activity and building the UI according to it
        mType = getIntent().getByteExtra("type", (byte) 1);
        // The type extra defaults to 1. Any value other than 1, 2 or 3 leaves the type label and
        // image as the layout has them.
        if (mType == 1) {
            mTypeText.setText("running");
            Glide.with(this).load(R.drawable.android_run_white).into(mTypeImage);
        } else if (mType == 2) {
            mTypeText.setText("walking");
            Glide.with(this).load(R.drawable.android_walk_white).into(mTypeImage);
        } else if (mType == 3) {
            mTypeText.setText("cycling");
            Glide.with(this).load(R.drawable.android_cycle_white).into(mTypeImage);
        }

        // On recreation, the start time, paused total and pause state come from the saved state and
        // the service is not started again. Only a fresh launch starts the service.
        if (savedInstanceState != null) {
            // The start time is rebuilt from its saved millisecond value, so the base computed in
            // onResume keeps counting from the real start.
            mStartTime = new Date();
            mAllPausedTime = savedInstanceState.getLong("pausedTime");
            mStartTime.setTime(savedInstanceState.getLong("startTime"));
            isPaused = savedInstanceState.getBoolean("isPaused");
            mLastPause = savedInstanceState.getLong("lastPause");
            if (isPaused) {
                Glide.with(this).load(R.drawable.ic_play_white_48dp).dontAnimate().into(mPauseButton);
                mStopButton.setVisibility(View.VISIBLE);
                mAnimationHandler.postDelayed(animationRunnable, 700);
            }
        } else {
            mStartTime = new Date();
            startService();
        }


        // let's track analytics
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        //Adding a Map and a Polyline Options object to later draw the route on the map
        mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        mMap.getUiSettings().setZoomControlsEnabled(false);

        // Local route used until the service's polyline arrives.
        mRoute = new PolylineOptions().width(10).color(Color.BLUE).geodesic(true);

        SlidingUpPanelLayout mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseOrPlayExercise();

            }
        });

        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopExercise();
            }
        });

        // A missing or other unit value leaves all three unit strings null.
        SharedPreferences unitPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String distanceUnitPrefs = unitPrefs.getString("prefDistanceUnits", null);
        if (distanceUnitPrefs != null) {
            if (distanceUnitPrefs.equals("km")) {
                mDistanceUnitToAudio = "km";
                mTxtDistanceUnit = "km";
                mTxtAvgSpeedUnit = "km/h";
            } else if (distanceUnitPrefs.equals("mi")) {
                mDistanceUnitToAudio = "mi";
                mTxtDistanceUnit = "mi";
                mTxtAvgSpeedUnit = "mi/h";
            }
        }
        // creating the speech object
        mTextToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Language and rate are set only when initialisation did not report an error.
                if (status != TextToSpeech.ERROR) {
                    mTextToSpeech.setLanguage(Locale.ENGLISH);
                    mTextToSpeech.setSpeechRate(0.7f);
                }
            }
        });

        // checking if the audio coach is on, and storing that info
        mIsAudioCoachOn = PreferenceManager.getDefaultSharedPreferences(this).
                getBoolean("prefIsAudioCoachOn", true);


        Glide.with(this)
                .load(R.drawable.workout_bg)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mBackgroundImage);

    }

    /**
     * Stores the service's polyline straight into mRoute with no onPostExecute step. The map shows
     * it only when the next new point reaches addRouteToRoutes.
     */
    private class CreateAndGetPolyline extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            mRoute = mService.createAndGetPolyLines();
            return null;
        }
    }

    /**
     * Guards against a tap or back press that arrives before onServiceConnected has set mService.
     * The isPaused flag then picks the direction.
     */
    private void pauseOrPlayExercise() {
        if (mService == null) {
            return; // the service connection has not arrived yet
        }
        if (isPaused) {
            playExercise();
        } else {
            pauseExercise();
        }
    }

    /**
     * Stops the chronometer, shows the play icon and the stop button, and tells the service to
     * pause. playExercise undoes each of these steps.
     */
    private void pauseExercise() {
        // pulse the chronometer while paused
        mAnimationHandler.postDelayed(animationRunnable, 700);

        // populate the last paused time for further use
        mLastPause = mChrTimer.getBase() - SystemClock.elapsedRealtime();
        // The flag must be set here so that the next toggle, onResume and onSaveInstanceState
        // treat the session as paused.
        isPaused = true;
        Glide.with(this)
                .load(R.drawable.ic_play_white_48dp)
                .dontAnimate()
                .into(mPauseButton);
        mStopButton.setVisibility(View.VISIBLE);
        mChrTimer.stop();
        mService.pauseExercise();
    }

    private void playExercise() {
        mAnimationHandler.removeCallbacks(animationRunnable);

        isPaused = false;
        Glide.with(this)
                .load(R.drawable.ic_pause_white_48dp)
                .dontAnimate()
                .into(mPauseButton);

        mStopButton.setVisibility(View.INVISIBLE);
        // The chronometer has not moved since the pause, so its base is unchanged and this is that
        // base measured against the clock at resume.
        long lastPauseResume = mChrTimer.getBase() - SystemClock.elapsedRealtime();

        // Example: pausing at 1:00 gives mLastPause -60000. Resuming 20 s later gives
        // lastPauseResume -80000, so -20000 is added, the negated length of this pause.
        mAllPausedTime += lastPauseResume - mLastPause;
        // Moves the base so the chronometer again shows the time at which it paused, 1:00 in that
        // example, before it restarts.
        mChrTimer.setBase(SystemClock.elapsedRealtime() + mLastPause);

        mChrTimer.start();
        mService.resumeExercise();
    }

    /**
     * Hands the pause total to the service, then shuts down speech, both loops and notification
     * 101 so nothing updates after the summary opens.
     */
    private void stopExercise() {
        final ProgressDialog mProgressDialog = ProgressDialog.show(this, "Saving Your Exercise", "Hold on", true);

        // Must come before stopExercise so the service already has the total when it finishes.
        mService.setActivityAllPausedTime(mAllPausedTime);
        mService.stopExercise();

        mProgressDialog.dismiss();

        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
        }

        // Without these removals, the polling loop would keep reading the stopped service and
        // posting the notification again.
        mExerciseHandler.removeCallbacks(runnable);
        mAnimationHandler.removeCallbacks(animationRunnable);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);

        startExerciseAfterWithExtras();
    }


    /**
     * Builds the summary intent from the cached fields and the current text of the views, so it
     * carries the values from the last polling tick.
     */
    private void startExerciseAfterWithExtras() {
        // passing several extras relevant to the user, who has just finished an exercise session
        Intent exerciseAfter = new Intent(this, ExerciseSummaryActivity.class);
        exerciseAfter.putExtra("distance", mDistance);
        exerciseAfter.putExtra("distanceUnit", mTxtDistanceUnit);
        // Whole minutes only: 125000 ms on the chronometer gives "2 minutes".
        exerciseAfter.putExtra("duration", getElapsedMinutesFromChronometer() + " minutes");
        exerciseAfter.putExtra("avgpace", mPaceInMinSec);
        exerciseAfter.putExtra("calorie", mTxtExerciseCalories.getText() + " kCal");
        exerciseAfter.putExtra("avgspeed", mTxtExerciseAvgSpeed.getText() + " " + mTxtAvgSpeedUnit);
        exerciseAfter.putExtra("points", Integer.toString(mPoints));
        exerciseAfter.putExtra("type", (int) mType);
        // Null when nothing has been stored under lastExerciseID.
        exerciseAfter.putExtra("exerciseID", getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("lastExerciseID", null));

        Date date = new Date();
        SimpleDateFormat simpleformatter = new SimpleDateFormat("EEE, d MMMM yyyy", Locale.getDefault());

        exerciseAfter.putExtra("date", simpleformatter.format(date.getTime()));

        exerciseAfter.putExtra("activity", "exercise");
        startActivity(exerciseAfter);
    }

    /**
     * Reads calories, speed and pace from the service on each tick. Speed and distance are shown
     * with one decimal place.
     */
    private void setTextFromServiceData() {
        DecimalFormat df = new DecimalFormat("0.0");
        int calories = mService.getmCaloriesForActivity();
        float avgSpeed = mService.getmAvgSpeedForActivity();
        float pace = mService.getmPaceForActivity();
        // Turns the pace into seconds, which treats the service's value as minutes.
        pace *= 60;
        // Splits the seconds into minutes and leftover seconds. A pace of 5.5 becomes 330 s, which
        // gives 5 min and 330 - 300 = 30 sec. The long cast drops fractions of a second.
        mPaceInMinSec =
                String.format("%d min %d sec",
                        TimeUnit.MILLISECONDS.toMinutes((long) (pace * MILLISECONDS_PER_SECOND)),
                        TimeUnit.MILLISECONDS.toSeconds((long) (pace * MILLISECONDS_PER_SECOND)) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) (pace * MILLISECONDS_PER_SECOND)))
                );

        mTxtExerciseAvgSpeed.setText(df.format(avgSpeed));
        mTxtExerciseDistance.setText(df.format(mDistance));
        mTxtExerciseCalories.setText(Integer.toString(calories));
    }

    /**
     * stopExercise cancels the same id 101, so the two values must match for the notification to
     * disappear.
     */
    private void updateNotification() {
        String textToUpdateNotification;
        int notifyID = 101; // this is the ID
        textToUpdateNotification = getTextToNotification(mDistance);
        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;
        mNotifyBuilder = new NotificationCompat.Builder(this).setContentTitle("Tep")
                .setContentText(textToUpdateNotification).setSmallIcon(R.drawable.ic_notification_icon);
        // Because the ID remains unchanged, update the notification
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notifyID, mNotifyBuilder.build());
    }

    private String getTextToNotification(float distance) {
        String mTextToNotification = "";
        DecimalFormat twoDigits = new DecimalFormat("0.0");

        // Uses the time shown on the chronometer, which already leaves out paused time.
        long timevar = SystemClock.elapsedRealtime() - mChrTimer.getBase();
        int hoursspent = (int) (timevar / 3600000);
        // Splits that time into hours and leftover minutes. For example, 3900000 ms gives 1 and 5,
        // which reads "1 hour 5 minutes" after the distance, and the singular or plural word is
        // chosen from each count.
        int minutesspent = (int) (timevar - 3600000 * hoursspent) / 60000;

        if (hoursspent < 1) {
            if (minutesspent != 1) {
                mTextToNotification = twoDigits.format(distance) + " " + mDistanceUnitToAudio + " in " + minutesspent + " minutes";
            } else {
                mTextToNotification = twoDigits.format(distance) + " " + mDistanceUnitToAudio + " in " + minutesspent + " minute";
            }
        } else if (hoursspent == 1) {
            if (minutesspent != 1) {
                mTextToNotification = twoDigits.format(distance) + " " + mDistanceUnitToAudio + " in " + hoursspent + " hour " + minutesspent + " minutes";
            } else {
                mTextToNotification = twoDigits.format(distance) + " " + mDistanceUnitToAudio + " in " + hoursspent + " hour " + minutesspent + " minute";
            }
        } else if (hoursspent > 1) {
            if (minutesspent != 1) {
                mTextToNotification = twoDigits.format(distance) + " " + mDistanceUnitToAudio + " in " + hoursspent + " hours " + minutesspent + " minutes";
            } else {
                mTextToNotification = twoDigits.format(distance) + " " + mDistanceUnitToAudio + " in " + hoursspent + " hours " + minutesspent + " minute";
            }
        }
        return mTextToNotification;
    }

    private void speechTextIfNeeded() {
            // Fires when the whole part of the distance has grown by at least one since the last
            // announcement and the coach is on. A jump from 0.9 to 3.1 speaks once and stores 3.
            if (((int) (mDistance) - mLastSavedDistance >= 1) && mIsAudioCoachOn) {
                mLastSavedDistance = (int) mDistance;
                String textToSpeak = getTimeTextToSpeak();
                String distanceTextToSpeak = getDistanceTextToSpeak(mDistance);
                // QUEUE_ADD plays the distance and then the time, after anything still being
                // spoken.
                mTextToSpeech.speak(distanceTextToSpeak, TextToSpeech.QUEUE_ADD, null);
                mTextToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_ADD, null);
        }
    }

    private String getTimeTextToSpeak() {
        String textToSpeak = "";
        // Uses the same hour and minute split as getTextToNotification. For example, 125 minutes
        // gives "Time 2 hours 5 minutes".
        long timerInMs = SystemClock.elapsedRealtime() - mChrTimer.getBase();
        int hoursspent = (int) (timerInMs / 3600000);
        int minutesspent = (int) (timerInMs - 3600000 * hoursspent) / 60000;

        if (hoursspent < 1) {
            if (minutesspent != 1) {
                textToSpeak = "Time " + minutesspent + " minutes";
            } else {
                textToSpeak = "Time " + minutesspent + " minute";
            }
        } else if (hoursspent == 1) {
            if (minutesspent != 1) {
                textToSpeak = "Time " + hoursspent + " hour " + minutesspent + " minutes";
            } else {
                textToSpeak = "Time " + hoursspent + " hour " + minutesspent + " minute";
            }
        } else if (hoursspent > 1) {
            if (minutesspent != 1) {
                textToSpeak = "Time " + hoursspent + " hours " + minutesspent + " minutes";
            } else {
                textToSpeak = "Time " + hoursspent + " hours " + minutesspent + " minute";
            }
        }
        return textToSpeak;
    }

    private String getDistanceTextToSpeak(float distance) {
        String textToSpeak = "";
        int distanceInInt = (int) distance;
        // Truncates to whole units and puts no space before the unit: 3.7 with km gives "Distance
        // 3km".
        textToSpeak = "Distance " + distanceInInt + mDistanceUnitToAudio;
        return textToSpeak;
    }

    private void getPoint() {
        // Acts only when the service flags a new fix. addRouteToRoutes clears that flag, so each
        // fix is added once.
        if (mService.ismIsNewLocation()) {
            Location location = mService.getmLastLocationForActivity();
            if (location != null) {
                createLatLong(location);
            }
        }
    }

    private void createLatLong(Location location) {
        mRoutePoint = new LatLng(location.getLatitude(), location.getLongitude());
        addRouteToRoutes();
    }

    private void addRouteToRoutes() {
        if (mRoute != null && mRoutePoint != null) {
            mRoute.add(mRoutePoint);
            // The flag is cleared only when a point was added. A fix that arrives while mRoute is
            // null stays pending and is read again on the next tick.
            mService.setmIsNewLocation(false);
            animateMap();
        }
    }

    private void animateMap() {
        // Adds the whole polyline to the map again for each new point and centres the camera on
        // that point at zoom 12.
        mMap.addPolyline(mRoute);
        mMap.animateCamera(CameraUpdateFactory
                .newLatLngZoom(mRoutePoint, 12));
    }


    /**
     * Binds to the exercise service, updates the chronometer and checks the location settings
     */
    @Override
    protected void onResume() {
        // Binds again after every onPause and recomputes the chronometer from mStartTime, because
        // the chronometer base does not survive recreation.
        super.onResume();
        // Bind to LocalService
        if (!mBound) {
            bindService(mExerciseServiceIntent, mConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
            mBound = true;
        }

        // update the chronometer in order to show the time
        Date nowDate = new Date();
        long elapsedTime = nowDate.getTime() - mStartTime.getTime();
        // Leaves out paused time by subtracting the negative total. For example, 90 s after the
        // start with -20000 paused, the base becomes 70 s ago and the chronometer shows 1:10.
        mChrTimer.setBase((SystemClock.elapsedRealtime() - elapsedTime) - mAllPausedTime);
        // Example for the paused branch: paused at 1:00 and resumed 30 s later with no earlier
        // pauses. The base first shows 1:30, then -30000 is added to the total and the base is
        // reset to show 1:00.
        if (isPaused) {
            // While paused, the pause so far joins mAllPausedTime and the time at the pause is shown.
            mAllPausedTime += mChrTimer.getBase() - SystemClock.elapsedRealtime() - mLastPause;
            mChrTimer.setBase(SystemClock.elapsedRealtime() + mLastPause);
        } else {
            mChrTimer.start();
        }

        // get user location settings
        LocationManager lm = null;
        boolean gps_enabled = false, network_enabled = false;
        if (lm == null) {
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        // A provider whose check throws counts as disabled.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // ask the user to turn on location if no provider is enabled
        if (!gps_enabled && !network_enabled) {
            // notify user
            new MaterialDialog.Builder(this)
                    .title("Location off")
                    .content("Please turn on your Location to continue.")
                    .positiveText("Settings")
                    .negativeText("Cancel")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Opens the system location settings. When the user returns, onResume
                            // runs this check again.
                            Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(viewIntent);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            // Cancel finishes the screen. Nothing on this path tells the service
                            // to stop.
                            finish();
                        }
                    })
                    .show();
        }
    }

    private void startService() {
        // Starting the service which collects location for the exercise;
        // get the user's email and the type of the exercise selected
        String userEmailString;
        // Runs only on a fresh launch. It passes the stored user email and the exercise type to
        // the service.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userEmailString = prefs.getString("lastUserEmail", null);

        mExerciseServiceIntent.putExtra("userID", userEmailString);
        mExerciseServiceIntent.putExtra("type", mType);

        // Starting the service, and not just binding, lets it keep running while onPause has the
        // activity unbound.
        startService(mExerciseServiceIntent);

        bindService(mExerciseServiceIntent, mConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
    }


    private String getElapsedMinutesFromChronometer() {
        // Elapsed chronometer time truncated to whole minutes.
        return Long.toString((SystemClock.elapsedRealtime() - mChrTimer.getBase()) / MILLISECONDS_PER_SECOND / 60);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        GoogleAnalyticsBuilder.sendActivity("ExercisePage",this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // release the polyline options  object since it's not needed anymore
        mRoute = null;
        // Removes both loops and shuts speech down so no callback reaches the views or the speech
        // engine after the screen is gone.
        mExerciseHandler.removeCallbacks(runnable);
        mAnimationHandler.removeCallbacks(animationRunnable);
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
        }
    }

    /**
     * Unbinds from the exercise service if bound
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Unbinds on every pause. onResume binds again, and onServiceConnected replaces the
        // polling loop without doubling it.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back toggles pause and play instead of closing the screen.
        pauseOrPlayExercise();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the four values that onCreate reads back on recreation. onResume then rebuilds the
        // chronometer from them.
        savedInstanceState.putLong("startTime", mStartTime.getTime());
        savedInstanceState.putLong("pausedTime", mAllPausedTime);
        savedInstanceState.putBoolean("isPaused", isPaused);
        savedInstanceState.putLong("lastPause", mLastPause);
        super.onSaveInstanceState(savedInstanceState);
    }
}

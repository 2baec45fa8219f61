/*
 * Shows the summary of one finished exercise. onCreate reads the figures, type, date and exercise
 * id from the launching Intent, fills a two-column list and decides whether the exercise counts as
 * fine. The menu can share a summary image built by ShareImageGenerator, which answers through a
 * Messenger wrapping mHandler so the LoadToast ends as success or error. It can also open the
 * route map, or delete the exercise on a background task. mIsNavigated is set on back or up so
 * that onPause leaves the background music service running; onResume starts that service each
 * time.
 */
package tep.android.unity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.flurry.android.FlurryAgent;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.text.DecimalFormat;
import java.util.concurrent.ExecutionException;

import net.steamcrafted.loadtoast.LoadToast;

import tep.android.unity.Services.BackgroundMusicService;
import tep.android.unity.Services.RouteEraserService;
import tep.android.unity.Services.ShareImageGenerator;
import tep.android.unity.models.Exercise;
import tep.android.unity.models.Exercise_types;
import tep.android.unity.models.exercise_after.ExerciseAfterAdapter;
import tep.android.unity.models.exercise_after.ExerciseAfterManager;
import tep.android.unity.service.ExerciseService;
import tep.android.unity.service.ExerciseTypesService;
import tep.android.unity.service.tep.android.unity.service.implemented.ExerciseServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.ExerciseTypesServiceImpl;
import tep.android.unity.utils.GoogleAnalyticsBuilder;
import tep.android.unity.utils.ImageChooser;

public class ExerciseSummaryActivity extends AppCompatActivity {

    @Bind(R.id.type_text)
    TextView mTypeText;

    @Bind(R.id.exercise_after_cover)
    ImageView mCoverImage;

    @Bind(R.id.date_text)
    TextView mDateText;

    @BindString(R.string.exercise_share_fine_text)
    String mFineText;

    @BindString(R.string.exercise_share_fail_text)
    String mFailText;

    /**
     * These values are kept from the Intent so that the share action can pass them on.
     */
    private String mCalorie;
    private String mDuration;
    private float mDistance;
    private String mDistanceUnit;
    private int mType;

    /**
     * Set just before finishing through back or up. onPause reads it, and onResume clears it.
     */
    private boolean mIsNavigated = false;
    /**
     * Chosen in onCreate from distance and unit. It picks the share title and is also sent as
     * isFine.
     */
    private boolean mIsFineExercise = false;

    /**
     * Null when the Intent has no such extra; used by the map and delete actions.
     */
    private String mExerciseID;

    /**
     * Created only when share is selected; the handler callback calls success or error on it.
     */
    private LoadToast mToast;

    /**
     * Static, so it holds the handler made by the most recently created instance. It is wrapped in
     * the Messenger passed to the share service.
     */
    private static Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_summary);

        // Binding follows setContentView so that the ids resolve in this layout.
        ButterKnife.bind(this);

        initializeFlurry();

        Toolbar toolbar = (Toolbar) findViewById(R.id.exercise_summary_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        // GridLayoutManager extends LinearLayoutManager, so the two-column grid can be held in
        // that type and set to vertical.
        LinearLayoutManager llm = new GridLayoutManager(this, 2);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        Intent intent = getIntent();

        // With missing extras, distance becomes 0 and type becomes 1, which shows as Running;
        // string extras stay null.
        mDistance = intent.getFloatExtra("distance", 0f);
        mDistanceUnit = intent.getStringExtra("distanceUnit");
        mDuration = intent.getStringExtra("duration");
        String pace = intent.getStringExtra("avgpace");
        mCalorie = intent.getStringExtra("calorie");
        String speed = intent.getStringExtra("avgspeed");
        String points = intent.getStringExtra("points");
        mType = intent.getIntExtra("type", 1);
        String date = intent.getStringExtra("date");
        mExerciseID = intent.getStringExtra("exerciseID");

        // One decimal place: 3.456 becomes "3.5", joined with the unit as "3.5 km".
        DecimalFormat df = new DecimalFormat("0.0");

        ExerciseAfterAdapter eaa = new ExerciseAfterAdapter(ExerciseAfterManager.getExerciseAfterData(
                df.format(mDistance) + " " + mDistanceUnit, mDuration, pace, mCalorie, speed, points
        ), R.layout.exercise_after_list_item, this);

        recyclerView.setAdapter(eaa);

        // Minimum distance (per unit) for the exercise to count as a fine one
        if (mDistanceUnit.equals("km")) {
            // Any unit other than km uses the lower 0.024 limit. For example, 0.03 in km is not
            // fine, but 0.03 in another unit is. Both tests are strict, so a distance exactly at
            // the limit is not fine.
            if (mDistance > .04) {
                mIsFineExercise = true;
            }
        } else {
            if (mDistance > .024) {
                mIsFineExercise = true;
            }
        }

        // Only an OutOfMemoryError from starting the load is caught; the summary still shows
        // without the cover.
        try {
            setCoverImage();
        }catch (OutOfMemoryError msg){
            msg.printStackTrace();
        }

        // Receives the messages sent through the Messenger handed to the share service. Their data
        // bundle holds isDone, which is read as false when it is absent.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean isDone = msg.getData().getBoolean("isDone", false);

                if (isDone)
                    mToast.success();
                else
                    mToast.error();

                // Returning true marks the message as handled.
                return true;
            }
        });

        mDateText.setText(date);
    }

    /**
     * Turns on Flurry logging and initialises it with this activity as context. onStart and onStop
     * open and close its session.
     */
    private void initializeFlurry() {
        FlurryAgent.setLogEnabled(true);

        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        // Reports this screen under a fixed name each time the activity becomes visible.
        GoogleAnalyticsBuilder.sendActivity("ExerciseSummaryPage", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Types 1 to 3 get fixed labels. Any other id is looked up by name off the main thread, and
     * the label keeps its layout text until that task posts the result. Called from every
     * onResume, so the lookup for such a type repeats on each resume.
     */
    private void setExerciseTypeText() {

        switch (mType) {
            case 1:
                mTypeText.setText("Running");
                break;
            case 2:
                mTypeText.setText("Walking");
                break;
            case 3:
                mTypeText.setText("Cycling");
                break;
            default:
                new GetExerciseTypeTask().execute(Integer.toString(mType));
                break;
        }
    }

    /**
     * Loads the cover picked from settings, scaled to fit, with both source and transformed images
     * cached on disk.
     */
    private void setCoverImage() {
        Glide.with(this)
                .load(ImageChooser.getCoverByBackgroundSavedInSettings(this))
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mCoverImage);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving through back or up keeps the music playing. Any other pause stops it, such as
        // opening the map or leaving the app.
        if (!mIsNavigated) {
            Intent musicService = new Intent(this, BackgroundMusicService.class);
            this.stopService(musicService);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared so that a later pause not caused by back or up stops the music again.
        mIsNavigated = false;

        Intent musicService = new Intent(this, BackgroundMusicService.class);
        // The music service is started on every resume, paired with the stop in onPause.
        this.startService(musicService);

        setExerciseTypeText();
    }

    @Override
    public void onBackPressed() {
        mIsNavigated = true;
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_exercise_summary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up behaves like back: mIsNavigated is set before finish.
        if (id == android.R.id.home) {
            mIsNavigated = true;
            finish();
            return true;
        } else if (id == R.id.action_share) {

            DecimalFormat df = new DecimalFormat("0.0");

            // Logs a share event to Answers before the image is built.
            Answers.getInstance().logShare(new ShareEvent());

            // A new LoadToast is made for each share, and the handler ends whichever one was made
            // last.
            mToast = new LoadToast(this);
            mToast.setText("Saving image");
            mToast.show();

            Intent shareService = new Intent();
            shareService.setClass(this, ShareImageGenerator.class);
            shareService.putExtra("duration", mDuration);
            // Type and date are read from the views as shown, so the type label may come from the
            // lookup task.
            shareService.putExtra("type", mTypeText.getText());
            shareService.putExtra("distance", df.format(mDistance) + " " + mDistanceUnit);
            shareService.putExtra("calorie", mCalorie);
            shareService.putExtra("date", mDateText.getText());
            // The service replies through this Messenger to mHandler, which ends the toast.
            shareService.putExtra("messenger", new Messenger(mHandler));

            // The fine or fail title is chosen by the distance test made in onCreate.
            if (mIsFineExercise) {
                shareService.putExtra("title", mFineText);
            } else {
                shareService.putExtra("title", mFailText);
            }

            shareService.putExtra("isFine", mIsFineExercise);

            startService(shareService);
        } else if (id == R.id.action_map) {
            Intent mapIntent = new Intent(this, MapActivity.class);
            mapIntent.putExtra("exerciseID", mExerciseID);
            mapIntent.putExtra("date", mDateText.getText());

            startActivity(mapIntent);
        } else if (id == R.id.action_delete) {
            deleteExercise();
        }

        // Share, map and delete act first and then return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation first. Only the positive button starts DeleteExerciseTask; the
     * negative one just closes the dialog.
     */
    private void deleteExercise() {
        new MaterialDialog.Builder(this)
                .title("Do you want to delete this exercise?")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        new DeleteExerciseTask().execute();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .positiveText("Delete")
                .negativeText("Dismiss")
                .show();

    }

    /**
     * Resolves a type id to its name in the local store off the main thread. Every failure is
     * logged to Crashlytics and gives an empty string, which onPostExecute writes into the label
     * on the main thread.
     */
    public class GetExerciseTypeTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String id = params[0];

            // If the service cannot be built it stays null, and the lookup is skipped.
            ExerciseTypesService ets = null;
            try {
                ets = new ExerciseTypesServiceImpl(ExerciseSummaryActivity.this);
            } catch (InterruptedException | ExecutionException | MobileServiceLocalStoreException e) {
                Crashlytics.logException(e);
            }

            Exercise_types et = null;
            if (ets != null) {
                try {
                    et = ets.getByIdLocalAsync(id);
                } catch (ExecutionException | InterruptedException e) {
                    Crashlytics.logException(e);
                }
            }

            // An unknown id or a failed lookup gives "".
            return et == null ? "" : et.getName();
        }

        @Override
        protected void onPostExecute(String exerciseType) {
            super.onPostExecute(exerciseType);

            mTypeText.setText(exerciseType);
        }
    }

    /**
     * Deletes the current exercise from the local store by mExerciseID, then starts
     * RouteEraserService for it.
     */
    private class DeleteExerciseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            ExerciseService es = null;

            try {
                es = new ExerciseServiceImpl(ExerciseSummaryActivity.this);
            } catch (InterruptedException | ExecutionException | MobileServiceLocalStoreException e) {
                Crashlytics.logException(e);
            }

            Exercise e = null;

            // When the service or the lookup is unavailable, nothing is removed, but onPostExecute
            // still runs.
            if (es != null) {
                try {
                    e = es.getByIdLocalAsync(mExerciseID);
                } catch (ExecutionException | InterruptedException e1) {
                    Crashlytics.logException(e1);
                }
            }

            if (e != null) {
                try {
                    es.removeLocalAsync(e);
                } catch (ExecutionException | InterruptedException e1) {
                    Crashlytics.logException(e1);
                    // Returning here skips the eraser when the local removal failed.
                    return null;
                }

                // The eraser is started only once the local removal went through.
                Intent eraserService = new Intent();
                eraserService.setClass(ExerciseSummaryActivity.this, RouteEraserService.class);
                // The ids are taken from the loaded record, not from the Intent.
                eraserService.putExtra("exerciseID", e.getID());
                eraserService.putExtra("userID", e.getUserId());

                startService(eraserService);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread after every path through doInBackground. finish leaves
            // mIsNavigated false, so the following onPause stops the music service.
            Toast.makeText(ExerciseSummaryActivity.this, "Exercise removed", Toast.LENGTH_LONG).show();

            finish();
        }
    }
}

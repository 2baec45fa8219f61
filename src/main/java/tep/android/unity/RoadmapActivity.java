/*
 * Main screen before an exercise. It shows the preferred exercise type and the audio-coach
 * setting, and starts ExerciseActivity with that type. Views come from the generated binder
 * through ButterKnife.bind in onCreate. The type is re-read from shared preferences on every
 * resume, so a choice made in SelectExerciseTypeActivity shows on return. Background music starts
 * in onResume and stops in onPause, unless mIsNavigated was set by a move to type selection or by
 * back or up.
 */
package tep.android.unity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flurry.android.FlurryAgent;

import tep.android.unity.Services.BackgroundMusicService;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.utils.ConstantBuilder;
import tep.android.unity.utils.GoogleAnalyticsBuilder;
import tep.android.unity.utils.ImageChooser;

public class RoadmapActivity extends AppCompatActivity {

  @Bind(R.id.type_text)                       TextView      mTypeText;
  @Bind(R.id.type_image)                      ImageView     mTypeImage;
  @Bind(R.id.audio_text)                      TextView      mAudioText;
  @Bind(R.id.audio_image)                     ImageView     mAudioImage;
  @Bind(R.id.select_type_button)              RelativeLayout mSelectTypeButton;
  @Bind(R.id.audio_button)                    RelativeLayout mAudioButton;
  @Bind(R.id.roadmap_image)                   ImageView     mRoadmapImage;
  private FloatingActionButton                mPlayButton;

  private SettingsService mSettingsService;

  private int mPreferredExerciseType;
  /**
   * mIsNavigated is set true by the select-type button, back and up, and reset to false on every
   * resume. The play button leaves it false, so starting an exercise stops the music in onPause.
   */
  private boolean mIsAudioCoachOn, mIsNavigated         = false;

    private static final String PREFS_NAME = "Tep";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roadmap);
        // Must follow setContentView: the binder finds the annotated views in the inflated layout,
        // and the listeners below use them.
        ButterKnife.bind(this);

        initializeFlurry();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSettingsService = new SettingsService(this);
        // Loaded once here; after that only the audio button changes it, and it keeps the field
        // and the stored setting in step.
        mIsAudioCoachOn  = mSettingsService.getIsAudioCoachOn(this);

        setAudioTextAndImage();

        mPlayButton = (FloatingActionButton) findViewById(R.id.play_button);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RoadmapActivity.this, ExerciseActivity.class);
                // The type is narrowed to a byte for the extra, so the default of 1 becomes (byte)
                // 1; any value above 127 would wrap to a negative number.
                i.putExtra("type", (byte) mPreferredExerciseType);
                startActivity(i);
            }
        });

        mSelectTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsNavigated              = true;
                Intent selectType         = new Intent(RoadmapActivity.this, SelectExerciseTypeActivity.class);
                startActivity(selectType);
            }
        });

        mAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the setting and stores the new value, then redraws the icon and label from
                // the field.
                if (mIsAudioCoachOn) {
                    mIsAudioCoachOn  = false;
                    mSettingsService.setIsAudioCoachOn(RoadmapActivity.this, false);
                } else {
                    mIsAudioCoachOn  = true;
                    mSettingsService.setIsAudioCoachOn(RoadmapActivity.this, true);
                }

                setAudioTextAndImage();
            }
        });

        Glide
                .with(this)
                .load(R.drawable.roadmap_empty)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mRoadmapImage);

    }

    private void setAudioTextAndImage() {

        mAudioImage.setImageDrawable(ImageChooser.getAudioImage(mIsAudioCoachOn, this));
        mAudioText.setText(ConstantBuilder.getAudioTextByIsAudioOn(mIsAudioCoachOn));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared on every return so an earlier in-app move cannot keep the music playing when the
        // user later leaves the app.
        mIsNavigated = false;
        Intent svc = new Intent(this, BackgroundMusicService.class);
        // Starting a service that is already running only sends it another start request, so
        // repeating this on every resume does not create a second service.
        startService(svc);

        // First read what the preferred exercise is
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The key is a string resource; with no stored value the type defaults to 1.
        mPreferredExerciseType = preferences.getInt(getResources()
                .getString(R.string.preferredExerciseType), 1);

        // Set the roadmap screen accordingly
        String exerciseName = ConstantBuilder.getExerciseTypeByInteger(mPreferredExerciseType);
        mTypeText.setText(exerciseName);
        mTypeImage.setImageDrawable(ImageChooser.getExerciseTypeGrayByType(mPreferredExerciseType, this));


        // load the floating buttons and show it
        mPlayButton.show();
    }

    private void initializeFlurry() {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        GoogleAnalyticsBuilder.sendActivity("RoadmapPage", this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Music stops only when the pause was not caused by an in-app move flagged in
        // mIsNavigated.
        if (!mIsNavigated) {
            Intent svc = new Intent(this, BackgroundMusicService.class);
            stopService(svc);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_roadmap, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Set so that the onPause following the finish keeps the music running for the screen
        // returned to.
        mIsNavigated = true;

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean returnValue = true;

        //noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home) {
            // Up is handled like back: the flag is set, the activity finishes, and true is
            // returned so the click is consumed.
            mIsNavigated = true;
            finish();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }
}

/*
 * A screen with a toolbar whose up arrow closes it. It reports its sessions to Flurry and its
 * views to Google Analytics, and it keeps the background music service running while it is in
 * front. A pause stops the music unless the screen is leaving through back or up, so stepping back
 * within the app keeps it playing.
 */
package tep.android.unity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;

import tep.android.unity.Services.BackgroundMusicService;
import tep.android.unity.utils.GoogleAnalyticsBuilder;

/**
 * Shown when a milestone tile of the roadmap is tapped.
 */
public class LevelActivity extends AppCompatActivity {

    /**
     * Set only when leaving by back or up. onPause reads it to decide whether the music stops.
     */
    private boolean mIsNavigated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);

        initializeFlurry();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initializeFlurry() {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        GoogleAnalyticsBuilder.sendActivity("LevelPage", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, so a later pause caused by the home button or another app stops
        // the music. Starting an already running service only sends it another start command.
        mIsNavigated = false;

        Intent svc = new Intent(this, BackgroundMusicService.class);
        startService(svc);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!mIsNavigated) {
            Intent svc = new Intent(this, BackgroundMusicService.class);
            stopService(svc);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed has already called finish. This still counts, because
        // onPause runs only after this method returns.
        mIsNavigated = true;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            mIsNavigated = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows one switch for each of two wearables, set from stored "yes"/"no" strings in the default
 * shared preferences, and writes each toggle back through SettingsService. The toolbar, Flurry,
 * analytics and background-music handling match the other screens, with mIsNavigated keeping the
 * music running only when leaving by back or up.
 */
package tep.android.unity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.flurry.android.FlurryAgent;

import tep.android.unity.Services.BackgroundMusicService;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.utils.GoogleAnalyticsBuilder;

/**
 * Connects or disconnects the Fitbit and Jawbone wearables; the state is saved as "yes" / "no".
 */
public class WearablesActivity extends AppCompatActivity {

    private boolean mIsNavigated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wearables);

        initializeFlurry();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A key that was never saved reads as "no", so both switches start off on first use.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Final so that both listeners can capture it. One instance serves both switches.
        final SettingsService settingsService = new SettingsService(this);

        SwitchCompat fitbitSwitch = (SwitchCompat) findViewById(R.id.fitbit_switch);
        // Only the exact string "yes" turns the switch on. Any other stored value shows it off.
        fitbitSwitch.setChecked("yes".equals(preferences.getString("isFitbitConnected", "no")));
        // The listener is attached after setChecked, so setting the initial state does not save it
        // back.
        fitbitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once, with checked mapped to "yes" and unchecked to
                // "no".
                settingsService.saveIsFitbitConnected(WearablesActivity.this, isChecked ? "yes" : "no");
            }
        });

        SwitchCompat jawboneSwitch = (SwitchCompat) findViewById(R.id.jawbone_switch);
        jawboneSwitch.setChecked("yes".equals(preferences.getString("isJawboneConnected", "no")));
        jawboneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsService.saveIsJawboneConnected(WearablesActivity.this, isChecked ? "yes" : "no");
            }
        });
    }

    private void initializeFlurry() {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        GoogleAnalyticsBuilder.sendActivity("WearablesPage", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on each resume, so only a back or up press made since then spares the music in
        // onPause.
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
        // Set before the pause that follows finish, so the music keeps playing.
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

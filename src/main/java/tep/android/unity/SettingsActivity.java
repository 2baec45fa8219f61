/*
 * Hosts the preference screen in a fragment under a toolbar whose up arrow closes the activity,
 * with the same Flurry, analytics and background-music handling as the other screens. The fragment
 * listens to preference changes only while it is resumed, and it restarts the music service when
 * the music preference changes. On leaving, the activity stops the music unless it leaves through
 * back or up, which mIsNavigated tracks.
 */
package tep.android.unity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;

import tep.android.unity.Services.BackgroundMusicService;
import tep.android.unity.utils.GoogleAnalyticsBuilder;

/**
 * The user's settings (profile, units, pet name, sounds and notifications), kept in the default
 * shared preferences under the pref* keys the rest of the app reads.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * True only between a back or up press and the pause that follows it, so that pause keeps the
     * music service running.
     */
    private boolean mIsNavigated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initializeFlurry();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the activity is recreated, the fragment manager restores the fragment itself, so
        // adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }

    private void initializeFlurry() {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        GoogleAnalyticsBuilder.sendActivity("SettingsPage", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsNavigated = false;

        Intent svc = new Intent(this, BackgroundMusicService.class);
        startService(svc);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving by the home button or for another app stops the music. Leaving by back or up
        // leaves it running for the screen underneath.
        if (!mIsNavigated) {
            Intent svc = new Intent(this, BackgroundMusicService.class);
            stopService(svc);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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

    /**
     * Shows res/xml/preferences.xml. The music service reads its setting when it starts, so a
     * change of the music setting restarts it.
     */
    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered here and unregistered in onPause, so changes reach the fragment only
            // while it is resumed and getActivity is usable.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Every preference change arrives here, but only the music key acts. Stopping and then
            // starting gives a new service run, which reads the new value when it starts.
            if (getString(R.string.prefIsMusicOn).equals(key)) {
                Intent svc = new Intent(getActivity(), BackgroundMusicService.class);
                getActivity().stopService(svc);
                getActivity().startService(svc);
            }
        }
    }
}

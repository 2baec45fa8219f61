package tep.android.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;

import tep.android.unity.utils.GoogleAnalyticsBuilder;

/**
 * Launcher shortcut-creation activity: it builds the shortcut description, hands it back as its
 * result and closes without showing any UI.
 */
public class CyclingShortcutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Flurry Analytics
        initializeFlurry();
        // The shortcut opens ExerciseActivity with "type" as a byte, so the receiver must
        // read it as a byte extra; type 3 is the cycling exercise choice.
        final Intent shortcutIntent = new Intent(this, ExerciseActivity.class);
        shortcutIntent.putExtra("type", (byte) 3);
        final Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Start Cycling");
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher_cycling));
        // The launcher only adds the shortcut when the result is RESULT_OK with the shortcut
        // intent, name and icon extras set.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // Special Functions //

    // Flurry Analytics
    private void initializeFlurry() {
        // configure Flurry
        FlurryAgent.setLogEnabled(true);

        // init Flurry
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // start Flurry tracking
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        GoogleAnalyticsBuilder.sendActivity("CyclingShortcutPage", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stop Flurry tracking
        FlurryAgent.onEndSession(this);
    }
}

/*
 * Answers a launcher's request for a home-screen shortcut and closes at once. onCreate builds an
 * intent that opens ExerciseActivity with "type" set to 2. It wraps that intent, the name "Start
 * Walking" and an icon into the result and finishes. Flurry is initialised in onCreate before
 * onStart opens the analytics session, and onStop closes it.
 */
package tep.android.unity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;

import tep.android.unity.utils.GoogleAnalyticsBuilder;

public class WalkingShortcutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeFlurry();

        Intent shortcutIntent = new Intent(this, ExerciseActivity.class);
        // Passed as a byte, so ExerciseActivity has to read "type" with getByteExtra to get
        // the 2 back.
        shortcutIntent.putExtra("type", (byte) 2);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Start Walking");
        // The icon is passed as a resource reference resolved against this app's package, not as a
        // bitmap.
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher_walking);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        // The result must be set before finish, or the caller gets no shortcut data.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initializeFlurry() {
        FlurryAgent.setLogEnabled(true);
        // Runs in onCreate, so Flurry is initialised before onStart calls onStartSession.
        FlurryAgent.init(this, "FLURRY_API_KEY");
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        GoogleAnalyticsBuilder.sendActivity("WalkingShortcutPage", this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }
}

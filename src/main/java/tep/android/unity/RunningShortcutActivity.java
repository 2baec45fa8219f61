/*
 * Answers a shortcut-creation request without showing a layout. It builds an intent that opens
 * ExerciseActivity with type byte 1, returns it with a name and icon as the result, then finishes.
 * The Flurry and analytics calls give it the same per-screen tracking as the other activities.
 */
package tep.android.unity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;

import tep.android.unity.utils.GoogleAnalyticsBuilder;

public class RunningShortcutActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initializeFlurry();

    Intent shortcutIntent = new Intent(this, ExerciseActivity.class);
    shortcutIntent.putExtra("type",(byte)1);

    Intent resultIntent = new Intent();

    resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Start Running");
    Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher_running);
    resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

    setResult(RESULT_OK, resultIntent);

    // Finishing inside onCreate hands the result straight back to the caller.
    finish();
  }

  private void initializeFlurry() {
    FlurryAgent.setLogEnabled(true);
    FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
  }

  @Override
  protected void onStart() {
    super.onStart();
    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    GoogleAnalyticsBuilder.sendActivity("RunningShortcutPage", this);
  }

  @Override
  protected void onStop() {
    super.onStop();

    FlurryAgent.onEndSession(this);
  }
}

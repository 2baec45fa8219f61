/*
 * Lists the exercise types in a vertical RecyclerView filled by ExerciseSelectAdapter. Like
 * RoadmapActivity, it starts the background music service on resume and stops it on pause unless
 * mIsNavigated marks an in-app move. Back and up set that flag.
 */
package tep.android.unity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;

import tep.android.unity.Services.BackgroundMusicService;
import tep.android.unity.models.exercise_type_selection.ExerciseSelectAdapter;
import tep.android.unity.utils.GoogleAnalyticsBuilder;

public class SelectExerciseTypeActivity extends AppCompatActivity {

  /**
   * Public, and reset to false on every resume; onPause stops the music only while it is false.
   */
  public boolean mIsNavigated = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_exercise_type);

    initializeFlurry();

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    RecyclerView exerciseTypeList = (RecyclerView) findViewById(R.id.list);

    // use a linear layout manager
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    exerciseTypeList.setLayoutManager(layoutManager);

    // use the default animator
    exerciseTypeList.setItemAnimator(new DefaultItemAnimator());

    // Specify an adapter
    ExerciseSelectAdapter adapter = new ExerciseSelectAdapter(R.layout.exercise_types_list_item, this);
    exerciseTypeList.setAdapter(adapter);
  }

  private void initializeFlurry() {
    FlurryAgent.setLogEnabled(true);
    FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

  }

  @Override
  protected void onStart() {
    super.onStart();
    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    GoogleAnalyticsBuilder.sendActivity("SelectExerciseTypeActivity", this);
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
    // Arriving from RoadmapActivity's flagged navigation finds the service still running, so this
    // call only sends it another start request.
    startService(svc);
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Leaving by any route other than a flagged back or up, for example going to the home screen,
    // stops the music.
    if (!mIsNavigated) {
      Intent svc = new Intent(this, BackgroundMusicService.class);
      stopService(svc);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_select_exercise_type, menu);
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();

    // Marks the return to the previous screen so onPause leaves the music playing there.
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
      // Up behaves like back: the flag is set before finishing, and returning true consumes the
      // click.
      mIsNavigated = true;
      finish();
    } else {
      returnValue = super.onOptionsItemSelected(item);
    }

    return returnValue;
  }

}

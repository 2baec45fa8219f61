/*
 * Shows one exercise's recorded route on a Google map, coloring each segment by its speed.
 * onCreate binds the views, sets up the map and starts a background load of the route points for
 * the exercise and the last user. The load reads the local store first, falls back to the remote
 * store, and copies any remote result into the local store. Back on the UI thread, the loading
 * wheel is hidden and either setRoute draws the route or a toast reports that none was found. The
 * mIsNavigated flag is set when the user leaves through back or up, and keeps onPause from
 * stopping the background music service that onResume starts.
 */
package tep.android.unity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import tep.android.unity.Services.BackgroundMusicService;
import tep.android.unity.models.Route;
import tep.android.unity.service.RouteService;
import tep.android.unity.service.tep.android.unity.service.implemented.RouteServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.utils.CalculationsManager;
import tep.android.unity.utils.GoogleAnalyticsBuilder;

public class MapActivity extends AppCompatActivity {

    @Bind(R.id.loading_bar)
    ProgressWheel mLoadingBar;
    /**
     * Obtained from the map fragment by setUpMapIfNeeded; onCreate and setRoute call it directly,
     * so both rely on that call having returned a map.
     */
    private GoogleMap mMap;
    @Bind(R.id.title_text)
    TextView mTitleText;
    @Bind(R.id.min_speed_text)
    TextView mMinSpeedText;
    @Bind(R.id.max_speed_text)
    TextView mMaxSpeedText;
    /**
     * Filled on a background thread by the loader in onCreate and read on the UI thread in
     * onPostExecute, then sorted in place by setRoute. It stays empty when no route service can be
     * built.
     */
    private List<Route> mResult = new ArrayList<>();
    /**
     * Set by back and up, reset by onResume, and read by onPause to decide whether the music
     * service keeps running.
     */
    private boolean mIsNavigated = false;

    /**
     * Returns date2 minus date1 in the given unit. TimeUnit.convert truncates toward zero, so 1999
     * ms becomes 1 second and a negative gap stays negative.
     */
    private static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Binding must come before any use of mTitleText or mLoadingBar, including the title set
        // below and the background task's post step.
        ButterKnife.bind(this);

        initializeFlurry();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is the toolbar installed just above; its up arrow reaches
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fills mMap before the settings calls below dereference it.
        setUpMapIfNeeded();
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.setMyLocationEnabled(true);

        Intent i = getIntent();
        String date = i.getStringExtra("date");
        // Without a date extra, the title keeps whatever text the layout gives it.
        if(date!=null) {
            mTitleText.setText(date);
        }
        // Both values are captured as finals for the background task; the user is taken as the
        // last stored user email in settings.
        final String exerciseID = i.getStringExtra("exerciseID");
        SettingsService settingsService = new SettingsService(this);
        final String userID = settingsService.getLastUserEmail();

        // doInBackground runs on a worker thread, while onPostExecute runs on the UI thread, where
        // the views may be touched.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Each failure to build the service is only logged and leaves routeService null,
                // so both loads are skipped, mResult stays empty and the toast is shown.
                RouteService routeService = null;
                try {
                    routeService = new RouteServiceImpl(MapActivity.this);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (MobileServiceLocalStoreException e) {
                    Crashlytics.logException(e);
                }
                if (routeService != null) {
                    try {
                        mResult = routeService.getAllByExerciseLocal(exerciseID, userID);
                    } catch (ExecutionException e) {
                        Crashlytics.logException(e);
                    } catch (InterruptedException e) {
                        Crashlytics.logException(e);
                    }
                }
                // An empty local result triggers the remote fetch, and so does a local read that
                // threw, since mResult then keeps its empty starting list.
                if (mResult.size() == 0) {
                    if (routeService != null) {
                        try {
                            mResult = routeService.getAllByExerciseRemote(exerciseID, userID);
                        } catch (ExecutionException e) {
                            Crashlytics.logException(e);
                        } catch (InterruptedException e) {
                            Crashlytics.logException(e);
                        }
                    }
                    if(mResult.size()>0) {
                        // The local insert runs as a separate task, so the route can be drawn
                        // without waiting for the local copy to be written.
                        new InsertRoutePointsLocalTask().execute(new ArrayList<>(mResult));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The wheel is hidden on both outcomes, found or not.
                mLoadingBar.setVisibility(View.INVISIBLE);
                // setRoute reads mResult.get(0), so it is reached only with at least one point.
                if(mResult.size()>0) {
                    setRoute();
                } else {
                    Toast.makeText(MapActivity.this, "No route found", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Turns on Flurry's logging and initializes the agent; onStart and onStop then open and close
     * a session each time the activity becomes visible or hidden.
     */
    private void initializeFlurry() {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "FLURRY_API_KEY");
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        // Reports a screen view under the name MapActivity on every start, not only the first.
        GoogleAnalyticsBuilder.sendActivity("MapActivity", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing once mMap is set, so repeated resumes keep the same map.
        setUpMapIfNeeded();
        // Cleared so that leaving by any route other than back or up, such as the home key, stops
        // the music in onPause.
        mIsNavigated = false;

        // Start the background music.
        Intent svc = new Intent(this, BackgroundMusicService.class);
        // Starting a service that is already running delivers another start request rather than
        // creating a second instance.
        startService(svc);
    }

    /**
     * Looks up the map only while mMap is null, so calls from onCreate and onResume share one
     * instance.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
        }
    }

    /**
     * Draws the route: the slowest and fastest positive segment speeds in the two text views, one
     * colored polyline per pair of neighbouring points, flags at the first and last point, and the
     * camera moved to the start.
     */
    private void setRoute() {
        /* Sort the Route list */
        Collections.sort(mResult);

        // Find the max and min speed
        double maxSpeed = 0;
        // The minimum starts far above any real speed so the first positive speed replaces it;
        // only positive speeds change either bound, so zero segments never pull the minimum to 0.
        // If no segment is positive, the starting values 0 and 1000000 are what get converted and
        // shown.
        double minSpeed = 1000000;
        // Holds one speed per segment: entry i-1 is the speed from point i-1 to point i, read back
        // by the drawing loop.
        ArrayList<Double> speedList = new ArrayList<>();
        for (int i = 1;i<mResult.size();i++) {
            // Speed is distance units per second: the difference in cumulative distance divided by
            // the whole seconds between the two points. For example, 50 over 10 s gives 5. Points
            // less than a whole second apart give 0, as a stationary segment does.
            double distance = mResult.get(i).getDistance() - mResult.get(i-1).getDistance();
            double time = Long.valueOf(getDateDiff(mResult.get(i - 1).getDate(), mResult.get(i).getDate(), TimeUnit.SECONDS)).doubleValue();
            double speed = time > 0 ? distance/time : 0;
            speedList.add(speed);
            if(speed>0) {
                if (maxSpeed < speed) {
                    maxSpeed = speed;
                }
                if (minSpeed > speed) {
                    minSpeed = speed;
                }
            }
        }

        DecimalFormat df = new DecimalFormat("0.0");
        // Each speed goes through CalculationsManager's settings-based conversion and is then
        // formatted to one decimal, so 5.26 shows as 5.3.
        mMinSpeedText.setText(df.format(CalculationsManager.getInstance().getSpeedBasedOnSettings(this, minSpeed)));
        mMaxSpeedText.setText(df.format(CalculationsManager.getInstance().getSpeedBasedOnSettings(this, maxSpeed)));

        // Each segment is its own polyline so that it can carry its own color.
        for (int i=1;i<mResult.size();i++){
            PolylineOptions line = new PolylineOptions();
            LatLng startRoute = new LatLng(mResult.get(i - 1).getLatitude(), mResult.get(i - 1).getLongitude());
            LatLng endRoute = new LatLng(mResult.get(i).getLatitude(), mResult.get(i).getLongitude());
            line.add(startRoute, endRoute);
            double speedRoute = speedList.get(i-1);
            // Colors split at thirds of the maximum: with maxSpeed 9, a speed below 3 is red,
            // above 6 turquoise, and 3 through 6 yellow. When maxSpeed is 0, every segment is 0
            // and falls in yellow.
            if(speedRoute
                    < maxSpeed / 3) {
                line.color(getResources().getColor(R.color.tep_red));
            } else if(speedRoute > (maxSpeed/3)*2){
                line.color(getResources().getColor(R.color.tep_turquoise));
            } else {
                line.color(getResources().getColor(R.color.tep_yellow));
            }
            mMap.addPolyline(line);
        }

        // Start location
        LatLng startLocation = new LatLng(mResult.get(0).getLatitude(), mResult.get(0).getLongitude());
        // With a single point, start and finish coincide, neither loop runs, and only the two
        // flags are drawn.
        LatLng finishPoint = new LatLng(mResult.get(mResult.size() - 1).getLatitude(), mResult.get(mResult.size()-1).getLongitude());

        // Start marker
        MarkerOptions startMarkerOptions = new MarkerOptions();
        startMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_grey600_36dp));
        startMarkerOptions.position(startLocation);
        // The icon point 20% from its left and 80% from its top sits on the location, instead of
        // the default bottom center.
        startMarkerOptions.anchor(0.2f,0.8f);

        // Finish marker
        MarkerOptions finishMarkerOptions = new MarkerOptions();
        finishMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_checkered_grey600_36dp));
        finishMarkerOptions.position(finishPoint);
        finishMarkerOptions.anchor(0.2f, 0.8f);

        mMap.addMarker(startMarkerOptions);
        mMap.addMarker(finishMarkerOptions);
        // The camera jumps to the start point at zoom 13, with no animation.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLocation, 13));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Music stops only when the activity is paused without leaving through back or up.
        if (!mIsNavigated) {
            // Stop the background music.
            Intent svc = new Intent(this, BackgroundMusicService.class);
            stopService(svc);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the exit as navigation, so onPause leaves the music running.
        mIsNavigated = true;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // After finishing on home, the method still returns the superclass result, as it does for
        // every other item.
        switch (item.getItemId()){
            case android.R.id.home:
                mIsNavigated = true;
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the given routes, a copy of mResult that setRoute's sort can't change under it, into
     * the local store on its own background thread.
     */
    private class InsertRoutePointsLocalTask extends AsyncTask<List<Route>, Void, Void> {

        /**
         * Builds its own RouteServiceImpl; if that fails or the insert throws, the error is logged
         * and nothing is written.
         */
        @Override
        protected Void doInBackground(List<Route>... params) {
            RouteService routeService = null;
            try {
                routeService = new RouteServiceImpl(MapActivity.this);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (MobileServiceLocalStoreException e) {
                Crashlytics.logException(e);
            }
            if (routeService != null){
                try {
                    routeService.insertAllLocal(params[0]);
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }
            }
            return null;
        }
    }
}

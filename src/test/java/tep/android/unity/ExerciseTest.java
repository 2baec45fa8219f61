/*
 * Robolectric tests for choosing and tracking an exercise, driven from the screens and the
 * ExerciseService down to the stored exercise, its route points and the user's points. Two custom
 * shadows bring the host closer to a device: started services receive a parcelled copy of their
 * intent, and GPS status listeners are accepted. Fixes come from feed as points that many metres
 * east along the equator, a second apart on the looper clock, while runRouteServices carries out
 * the route saving and erasing the app has requested. Most tests run storeUser first, then a
 * screen or the service, then feed, and then check the store or the views.
 */
package tep.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tep.android.unity.Services.ExerciseService;
import tep.android.unity.Services.RouteEraserService;
import tep.android.unity.Services.RouteSaverService;
import tep.android.unity.models.Exercise;
import tep.android.unity.models.Route;
import tep.android.unity.models.Settings;
import tep.android.unity.models.User;
import tep.android.unity.service.tep.android.unity.service.implemented.ExerciseServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.RouteServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.UserSettingsServiceImpl;

/**
 * Choose a type, the roadmap, tracking an exercise, the launcher shortcuts; then the
 * tracking rules (a mile user's route points in metres and the audio coach on by default, calories
 * and points by type, a too-short exercise discarded with its routes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ExerciseTest.ParcellingContext.class, ExerciseTest.GpsStatusForOldTargets.class})
public class ExerciseTest {

    private static final String EMAIL = "ann@example.com";
    // feed multiplies metres by this, so feed(400) puts a fix at longitude 400 × METRE; the map
    // check compares against the same product.
    private static final double METRE = 1 / 111319.49; // degrees of longitude on the equator

    // The Robolectric application, used as context and as the record of started services.
    private final Application app = RuntimeEnvironment.getApplication();

    /** As Android does, a started service gets a parcelled copy of the intent, not the caller's objects. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class ParcellingContext extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            // The parcel is rewound to position 0 before reading; without that, createFromParcel
            // would read from the end of the written data.
            Parcel parcel = Parcel.obtain();
            service.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            // The service gets a new Intent built from the parcel, so extras such as route lists
            // reach it as copies, never as the caller's objects.
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // Returns the parcel to the pool once the copy is built.
            parcel.recycle();
            return super.startService(copy);
        }
    }

    /** Android still takes GpsStatus listeners from apps that target SDK 22; Robolectric refuses them above SDK 30. */
    @Implements(LocationManager.class)
    public static class GpsStatusForOldTargets extends ShadowLocationManager {
        @Implementation
        @Override
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            // Accepts the listener without keeping it, so the app is never sent GPS status
            // callbacks.
            return true;
        }
    }

    @Before
    public void runTasksInline() {
        // AsyncTask work then runs on the calling thread, so writes from the app are stored by the
        // time the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        // Runs every main-looper task that is already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void storeUser(int points) throws Exception {
        // Stores the user locally and saves the email as the signed-in user, which the screens and
        // services read.
        User user = new User();
        user.setID(EMAIL);
        user.setPoints(points);
        new UserServiceImpl(app).addLocalAsync(user);
        new SettingsService(app).setSPEmail(EMAIL);
    }

    /** Fixes on the equator, so many metres east; one a second. */
    private void feed(double... metres) {
        // Each fix sits on the equator (latitude 0) with 5 m accuracy.
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (double m : metres) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(m * METRE);
            fix.setAccuracy(5);
            // setTime takes the real wall clock, which idleFor does not advance; the
            // elapsed-realtime stamp takes Robolectric's clock, which it does.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            // Moving the looper clock one second per fix delivers the fix and spaces fixes a
            // second apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The host's part for the route services the app started: each handles its intent. */
    private void runRouteServices() {
        // Idling first lets pending main-thread work make its service starts before the queue is
        // read.
        idle();
        // Takes each started service in order until the queue is empty; starts of other services
        // are dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (name.equals(RouteSaverService.class.getName())) {
                // handleIntent runs the intent service's work on this thread, so the routes are
                // stored before the loop continues.
                Robolectric.buildIntentService(RouteSaverService.class, i).create().handleIntent();
            } else if (name.equals(RouteEraserService.class.getName())) {
                Robolectric.buildIntentService(RouteEraserService.class, i).create().handleIntent();
            }
        }
        // Delivers any main-thread work that the route services posted.
        idle();
    }

    private String exerciseId() {
        // The id of the exercise the service last created, kept in the "Tep" preferences.
        return app.getSharedPreferences("Tep", 0).getString("lastExerciseID", null);
    }

    private List<Route> routes(String exerciseId) throws Exception {
        return new RouteServiceImpl(app).getAllByExerciseLocal(exerciseId, EMAIL);
    }

    private ExerciseService startTracking(byte type) throws Exception {
        // The type goes in as a byte extra, the form the screens also send.
        ExerciseService service = Robolectric.buildService(ExerciseService.class,
                new Intent(app, ExerciseService.class).putExtra("type", type)).create().startCommand(0, 1).get();
        // Lets the work the service posted while starting run before the service is handed back.
        idle();
        return service;
    }

    @Test
    public void chosenTypeIsSavedInPrefsAndSettingsRecord() throws Exception {
        // The email must be set so the selection updates that user's settings record.
        new SettingsService(app).setSPEmail(EMAIL);
        UserSettingsServiceImpl userSettings = new UserSettingsServiceImpl(app);
        Settings settings = new Settings();
        settings.setUserId(EMAIL);
        settings.setPreferredExerciseType(1);
        userSettings.addLocalAsync(settings);

        RoadmapActivity roadmap = Robolectric.buildActivity(RoadmapActivity.class).setup().get();
        roadmap.findViewById(R.id.select_type_button).performClick();
        SelectExerciseTypeActivity select = Robolectric.buildActivity(SelectExerciseTypeActivity.class,
                shadowOf(roadmap).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.list);
        // Position 1 in the list selects type 2; the view id is used as it is declared.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.exercse_types_holder).performClick();

        assertTrue(select.isFinishing());
        // The choice goes both to the "Tep" preferences and to the local settings record.
        assertEquals(2, app.getSharedPreferences("Tep", 0).getInt("preferredExerciseType", 0));
        assertEquals(2, userSettings.getByUserIdLocal(EMAIL).getPreferredExerciseType());
    }

    @Test
    public void roadmapShowsTypeTogglesAudioCoachAndPlays() {
        // Type 3 shows as Cycling.
        new SettingsService(app).savePreferredExerciseType(3);
        RoadmapActivity roadmap = Robolectric.buildActivity(RoadmapActivity.class).setup().get();
        assertEquals("Cycling", ((TextView) roadmap.findViewById(R.id.type_text)).getText().toString());
        assertNotNull(((ImageView) roadmap.findViewById(R.id.type_image)).getDrawable());

        // The audio coach defaults to on, so one click turns it off.
        roadmap.findViewById(R.id.audio_button).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("prefIsAudioCoachOn", true));
        assertEquals("Audio coach off", ((TextView) roadmap.findViewById(R.id.audio_text)).getText().toString());

        roadmap.findViewById(R.id.play_button).performClick();
        Intent play = shadowOf(roadmap).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), play.getComponent().getClassName());
        // The play intent carries the type as a byte, 3 here.
        assertEquals(3, play.getByteExtra("type", (byte) 0));
    }

    /** The exercise screen, with the host delivering its start to the service it bound. */
    private ActivityController<ExerciseActivity> startScreen(String distanceUnit) throws Exception {
        // The distance unit is saved before the screen is built, so the screen reads it when it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefDistanceUnits", distanceUnit).commit();
        AppHost.bindServices(app);
        ActivityController<ExerciseActivity> screen = Robolectric.buildActivity(ExerciseActivity.class,
                new Intent(app, ExerciseActivity.class).putExtra("type", (byte) 2)).setup();
        // A one-element array lets the anonymous connection hand the bound service back to this
        // method.
        final ExerciseService[] bound = new ExerciseService[1];
        app.bindService(new Intent(app, ExerciseService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((ExerciseService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        // Idling delivers onServiceConnected, filling bound[0].
        idle();
        // The next started service is the screen's start of ExerciseService, handed here to the
        // bound instance, as the host would deliver it.
        bound[0].onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        idle();
        Thread.sleep(1100); // a second of exercise, for a speed
        return screen;
    }

    @Test
    public void trackedExerciseIsSavedWithRoutesAndPointsThenSummary() throws Exception {
        storeUser(100);
        ExerciseActivity screen = startScreen("km").get();
        // Type 2 is walking, shown in lower case.
        assertEquals("walking", ((TextView) screen.findViewById(R.id.type_text)).getText().toString());

        // The first fixes are at 0 m; the track then moves to 100 m and 200 m.
        feed(0, 0, 0, 0, 100, 200);
        screen.findViewById(R.id.pause_button).performClick();
        feed(5000); // not tracked while paused
        screen.findViewById(R.id.pause_button).performClick();
        feed(300, 400);
        // 400 m tracked shows as 0.4 km; the 5000 m fix sent while paused adds nothing.
        assertEquals("0.4", ((TextView) screen.findViewById(R.id.txtExerciseDistance)).getText().toString());
        // Walking burns 0.044375 per metre: 400 × 0.044375 = 17.75, shown as 18.
        assertEquals("18", ((TextView) screen.findViewById(R.id.txtExerciseCalories)).getText().toString());
        List<PolylineOptions> lines = ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap().getPolylines();
        List<LatLng> drawn = lines.get(lines.size() - 1).getPoints();
        // The last polyline, begun after the resume, holds three points and ends 400 m east.
        assertEquals(3, drawn.size());
        assertEquals(400 * METRE, drawn.get(2).longitude, 1e-9);

        // Robolectric gives activity resources the JVM's class loader, which can't make the progress
        // drawable (robolectric#3939); made once through the application, it is cached for the dialog.
        new ProgressBar(app);
        // Pausing first, then stopping, ends the exercise and opens the summary.
        screen.findViewById(R.id.pause_button).performClick();
        screen.findViewById(R.id.stop_button).performClick();
        Intent summary = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExerciseSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(2, summary.getIntExtra("type", 0));
        assertEquals(exerciseId(), summary.getStringExtra("exerciseID"));
        // Points arrive as a string extra.
        assertEquals("20", summary.getStringExtra("points"));

        idle();
        // The 20 points from the summary are added to the 100 the user had.
        assertEquals(120, new UserServiceImpl(app).getByIdLocalAsync(EMAIL).getPoints());
        runRouteServices();
        // Route points reach the store only once the route services have handled their intents.
        assertEquals(3, routes(exerciseId()).size());
        Exercise saved = new ExerciseServiceImpl(app).getByIdLocalAsync(exerciseId());
        assertEquals(400, saved.getDistance(), 1);
        assertTrue(saved.getAverageSpeed() > 0);
        // Pace is 60 divided by the average speed, so both come from the same saved speed.
        assertEquals(60 / saved.getAverageSpeed(), saved.getPace(), 1e-3);
        // The screen shows the saved average speed to one decimal.
        assertEquals(new DecimalFormat("0.0").format(saved.getAverageSpeed()),
                ((TextView) screen.findViewById(R.id.txtExerciseAvgSpeed)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shortcutsOpenExerciseWithTheirType() {
        // The array order gives the type: running 1, walking 2, cycling 3, which the loop checks
        // as i + 1.
        Class<?>[] shortcuts = {RunningShortcutActivity.class, WalkingShortcutActivity.class, CyclingShortcutActivity.class};
        for (int i = 0; i < shortcuts.length; i++) {
            Activity shortcut = Robolectric.buildActivity((Class<Activity>) shortcuts[i]).setup().get();
            assertEquals(Activity.RESULT_OK, shadowOf(shortcut).getResultCode());
            // Each shortcut returns, as its result, the intent that the launcher stores and later
            // opens.
            Intent opens = shadowOf(shortcut).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(ExerciseActivity.class.getName(), opens.getComponent().getClassName());
            assertEquals(i + 1, opens.getByteExtra("type", (byte) 0));
        }
    }

    // rules

    @Test
    public void mileUsersRoutesHoldMetresAndTheCoachSpeaksByDefault() throws Exception {
        // No points, so only distances and the coach are under test.
        storeUser(0);
        startScreen("mi"); // the audio coach toggle never touched
        feed(0, 0, 0, 0); // the fourth fix is the first route point
        Thread.sleep(1100); // route points are timed by the wall clock
        // 1680 m is about 1.04 mi, past one mile (1609 m), which makes the coach speak; 840 m,
        // about 0.52 mi, does not.
        feed(840, 1680);
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().contains("Distance 1mi"));

        runRouteServices(); // the sixth fix hands both points on
        List<Route> walk = routes(exerciseId());
        assertEquals(2, walk.size());
        assertEquals(0, walk.get(0).getDistance(), 1e-3);
        // Route distances are kept in metres even for a mile user: 1680, not about 1.04.
        assertEquals(1680, walk.get(1).getDistance(), 1);
        // Whole seconds between the two route points, rounded down by integer division.
        long seconds = (walk.get(1).getDate().getTime() - walk.get(0).getDate().getTime()) / 1000;
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                new Intent(app, MapActivity.class).putExtra("exerciseID", exerciseId())).setup().get();
        idle();
        // Metres per second × 3.6 gives km/h, × 0.62137 gives mph; if seconds were 3, that is 560
        // × 3.6 × 0.62137 ≈ 1252.68, shown as "1252.7".
        assertEquals(new DecimalFormat("0.0").format(1680.0 / seconds * 3.6 * 0.62137),
                ((TextView) map.findViewById(R.id.max_speed_text)).getText().toString());
    }

    @Test
    public void caloriesAndPointsByType() throws Exception {
        storeUser(0);
        // Type 1: 1000 × 0.06375 = 63.75, shown as 64 calories.
        int[][] caloriesAndPoints = {{64, 72}, {44, 49}, {30, 34}}; // 1000 m at 0.06375, 0.044375, 0.03 per metre
        for (int type = 1; type <= 3; type++) {
            // A fresh service and exercise for each type, fed the same 1000 m.
            ExerciseService service = startTracking((byte) type);
            feed(0, 0, 0, 0, 500, 1000);
            // The getter names are used as declared.
            assertEquals(caloriesAndPoints[type - 1][0], service.getmCaloriesForActivity());
            assertEquals(caloriesAndPoints[type - 1][1], service.getmPointsForActivity());
            // Stopping and idling ends this exercise before the next type starts.
            service.stopExercise();
            idle();
        }
    }

    @Test
    public void tooShortExerciseIsDiscardedWithItsRoutes() throws Exception {
        storeUser(100);
        ExerciseService service = startTracking((byte) 1);
        String id = exerciseId();
        // A 46 m exercise is too short to keep.
        feed(0, 0, 0, 0, 0, 46); // six fixes, 46 m: two route points handed on
        runRouteServices();
        assertEquals(2, routes(id).size());

        service.stopExercise();
        // Stopping requests the eraser for the stored routes, so the route services run again.
        runRouteServices();
        assertNull(new ExerciseServiceImpl(app).getByIdLocalAsync(id));
        assertTrue(routes(id).isEmpty());
        // No points are added for a discarded exercise, so the 100 stays.
        assertEquals(100, new UserServiceImpl(app).getByIdLocalAsync(EMAIL).getPoints());
    }

    /** How many times the screen's runnable of that name waits in the main queue. */
    private static int pending(ExerciseActivity screen, String runnable) {
        // The field named by the runnable argument holds the screen's Runnable.
        Object callback = ReflectionHelpers.getField(screen, runnable);
        int n = 0;
        // Walks the main queue's private linked list of pending messages through their next field.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            // Counts by identity, so only messages posting that exact Runnable count.
            n += m.getCallback() == callback ? 1 : 0;
        }
        return n;
    }

    private static String shownTime(ExerciseActivity screen) {
        // The chronometer's text is the elapsed time as shown, for example "00:30".
        return ((Chronometer) screen.findViewById(R.id.chrTimer)).getText().toString();
    }

    @Test
    public void screenOffAndOnKeepsOneTickLoopAndDestroyEndsIt() throws Exception {
        storeUser(0);
        ActivityController<ExerciseActivity> controller = startScreen("km");
        ExerciseActivity screen = controller.get();
        // The screen going off and coming back on must not queue a second tick loop.
        controller.pause().stop().restart().start().resume();
        idle();
        // Exactly one tick runnable waits in the queue after the restart.
        assertEquals(1, pending(screen, "runnable"));

        screen.findViewById(R.id.pause_button).performClick();
        controller.pause().stop().destroy(); // without stop, as after cancelling the location dialog
        // After destroy neither the tick nor the animation runnable is left in the queue.
        assertEquals(0, pending(screen, "runnable") + pending(screen, "animationRunnable"));
        // The text-to-speech engine is shut down with the screen.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void pausedExerciseStaysPausedWhenTheScreenReturnsOrIsRecreated() throws Exception {
        storeUser(0);
        ActivityController<ExerciseActivity> controller = startScreen("km");
        // Thirty seconds of looper time pass before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        controller.get().findViewById(R.id.pause_button).performClick();
        // mLastPause holds the elapsed time negated; for example, -30000 becomes 30000 ms, shown
        // as "00:30".
        long pausedAt = -(long) ReflectionHelpers.getField(controller.get(), "mLastPause");
        String atPause = DateUtils.formatElapsedTime(pausedAt / 1000); // about 00:30
        // These 60 seconds pass while paused and must not appear in the time shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        controller.pause().stop().restart().start().resume(); // screen off and on
        idle();
        assertEquals(atPause, shownTime(controller.get()));
        // The chronometer stays stopped after the screen returns.
        assertFalse(ReflectionHelpers.<Boolean>getField(controller.get().findViewById(R.id.chrTimer), "mStarted"));

        ExerciseActivity screen = controller.recreate().get(); // e.g. rotation
        idle();
        // A visible stop button shows that the recreated screen restored the paused state.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stop_button).getVisibility());
        assertEquals(atPause, shownTime(screen));
        screen.findViewById(R.id.pause_button).performClick(); // play
        // Straight after play the time still shows the pause value; it has not jumped forward.
        assertEquals(atPause, shownTime(screen));
    }

    @Test
    public void stopWithTheExerciseMissingStillEndsTheService() throws Exception {
        storeUser(0);
        app.getSharedPreferences("Tep", 0).edit().putBoolean("isExerciseRunning", true)
                .putString("lastExerciseID", "gone").commit(); // a crashed run whose row is gone
        // At start the service finds the exercise row missing.
        ExerciseService service = startTracking((byte) 1);
        // Even so, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The running flag is cleared, so the next start does not take the missing exercise as
        // still running.
        assertFalse(app.getSharedPreferences("Tep", 0).getBoolean("isExerciseRunning", true));
    }

    @Test
    public void averageSpeedLeavesOutThePause() throws Exception {
        storeUser(0);
        ExerciseService service = startTracking((byte) 1);
        // A wall-clock second before the first fix, so the duration is above zero.
        Thread.sleep(1100);
        feed(0, 0, 0, 0, 100);
        service.pauseExercise();
        // The roughly 2.1 s of pause must be left out of the duration.
        Thread.sleep(2100); // paused time is timed by the wall clock
        service.resumeExercise();
        idle();
        // The fix after the resume updates the saved exercise.
        feed(200);
        Exercise saved = new ExerciseServiceImpl(app).getByIdLocalAsync(exerciseId());
        // The saved average equals distance over the saved duration times 3.6, within 0.01, so the
        // pause is not counted in that duration.
        assertEquals(saved.getDistance() / saved.getDuration() * 3.6, saved.getAverageSpeed(), 0.01);
    }

    @Test
    public void routeSaverSavesASecondListWhole() throws Exception {
        ArrayList<Route> first = new ArrayList<>();
        ArrayList<Route> second = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            (i < 2 ? first : second).add(new Route(null, "saver", i * METRE, 0, false, EMAIL, null));
        }
        // The controller handles only the first intent.
        RouteSaverService saver = Robolectric.buildIntentService(RouteSaverService.class,
                new Intent(app, RouteSaverService.class).putExtra("routes", first)).create().handleIntent().get();
        idle();
        // The second intent goes to the same saver instance by calling onHandleIntent directly.
        ReflectionHelpers.callInstanceMethod(saver, "onHandleIntent",
                ClassParameter.from(Intent.class, new Intent(app, RouteSaverService.class).putExtra("routes", second)));
        idle();
        // Two plus three: all five points are stored, with none from the second list left out.
        assertEquals(5, routes("saver").size());
    }
}

/*
 * Drives the app's after-exercise screens under Robolectric against a backend that the class rule
 * starts once for the class. Those screens are the exercise summary, the route map and the diary.
 * Each test first stores data the way the app does: exercises and route points through the service
 * classes, and remote rows through a MobileServiceClient. It then builds an activity, polls with
 * waitFor until background work reaches the views, and checks texts, started intents, toasts and
 * map polylines. Timestamps are built from today's midnight, so calendar cells and day lists are
 * looked up relative to the run date.
 */
package tep.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import me.nlmartian.silkcal.DayPickerView;
import me.nlmartian.silkcal.SimpleMonthAdapter;
import tep.android.unity.Services.RouteEraserService;
import tep.android.unity.Services.ShareImageGenerator;
import tep.android.unity.models.Exercise;
import tep.android.unity.models.Exercise_types;
import tep.android.unity.models.Route;
import tep.android.unity.models.exercise_after.ExerciseAfterAdapter;
import tep.android.unity.service.tep.android.unity.service.implemented.ExerciseServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.ExerciseTypesServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.RouteServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.utils.AzureProfileManager;

/**
 * The exercise summary, the route map and the diary, on exercises and routes stored
 * through the app's services.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterExerciseTest {

    /**
     * User id written on every stored exercise and route point, and the key used to read routes
     * back; storeUser puts it in settings so the app sees the same user.
     */
    private static final String EMAIL = "ann@example.com";
    /**
     * Started before any test of the class runs; AppHost.backend sets the tep.backend.url property
     * when it starts the backend.
     */
    @ClassRule
    public static final ExternalResource BACKEND = AppHost.backend();
    private Application mApp;

    @Before
    public void storeUser() {
        mApp = RuntimeEnvironment.getApplication();
        new SettingsService(mApp).setSPEmail(EMAIL);
        // The summary and diary tests expect kilometres; the speed-band test switches to miles on
        // its own after this runs.
        new SettingsService(mApp).setDistanceUnit("km", mApp);
    }

    @Test
    public void summaryShowsTilesSharesOpensMapAndDeletesWithRoutes() throws Exception {
        // Type 7 at 10:00 today with 0 steps; the returned id ties the route points, the intent
        // extras and the final deletion checks together.
        String id = storeExercise(7, at(0, 10), 0);
        List<Route> routes = routes(id, 0, 10);
        new RouteServiceImpl(mApp).insertAllLocal(routes);
        Exercise_types yoga = new Exercise_types();
        yoga.setID("7");
        yoga.setName("Yoga");
        // The type row goes only to the remote table, and the pull that follows has to bring it in
        // for the summary's type text to become Yoga.
        remote().getTable(Exercise_types.class).insert(yoga).get();
        new ExerciseTypesServiceImpl(mApp).pull(mApp);

        // the extras ExerciseActivity sends
        Intent intent = new Intent(mApp, ExerciseSummaryActivity.class).putExtra("distance", 3.456f)
                .putExtra("distanceUnit", "km").putExtra("duration", "30 minutes").putExtra("avgpace", "5 min 30 sec")
                .putExtra("calorie", "250 kCal").putExtra("avgspeed", "10.9 km/h").putExtra("points", "35")
                .putExtra("type", 7).putExtra("date", "Mon, 1 June 2026").putExtra("exerciseID", id);
        final ExerciseSummaryActivity summary = Robolectric.buildActivity(ExerciseSummaryActivity.class, intent).setup().get();
        // The type name is filled in after setup returns, so the test polls instead of asserting
        // at once.
        waitFor(() -> "Yoga".equals(summary.mTypeText.getText().toString()));
        RecyclerView list = (RecyclerView) summary.findViewById(R.id.list);
        assertEquals(6, list.getAdapter().getItemCount());
        ExerciseAfterAdapter.ViewHolder tile = (ExerciseAfterAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0);
        // The distance extra 3.456 is shown with one decimal, so the first tile reads 3.5, km,
        // Distance.
        assertEquals("3.5 km Distance", tile.mValue.getText() + " " + tile.mUnit.getText() + " " + tile.mTitle.getText());

        shadowOf(summary).clickMenuItem(R.id.action_share);
        // The share click only queues the ShareImageGenerator intent; runService delivers it here,
        // and only then do the status text and the chooser exist.
        runService(ShareImageGenerator.class);
        ViewGroup content = (ViewGroup) summary.findViewById(android.R.id.content);
        // The status text is the last child added to the content frame.
        assertEquals("\u2713 Saving image", ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString());
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, and that intent's EXTRA_STREAM holds the saved
        // image's uri.
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        File png = new File(image.getPath());
        // The PNG must land directly in the public Pictures directory and must not be empty.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), png.getParentFile());
        assertTrue(png.length() > 0);

        shadowOf(summary).clickMenuItem(R.id.action_map);
        Intent map = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(id, map.getStringExtra("exerciseID"));

        shadowOf(summary).clickMenuItem(R.id.action_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(summary::isFinishing);
        assertEquals("Exercise removed", ShadowToast.getTextOfLatestToast());
        // Routes are erased by a separate service, so they are checked only after it has run.
        runService(RouteEraserService.class);
        assertNull(new ExerciseServiceImpl(mApp).getByIdLocalAsync(id));
        assertTrue(new RouteServiceImpl(mApp).getAllByExerciseLocal(id, EMAIL).isEmpty());
    }

    @Test
    public void mapDrawsRemoteRoutesCachesThemAndSaysWhenNone() throws Exception {
        MobileServiceClient client = remote();
        // Three points for an id that has nothing local, so the map can only draw them by fetching
        // them remotely.
        for (Route route : routes("remote-run", 0, 2, 4)) {
            client.getTable(Route.class).insert(route).get();
        }

        GoogleMap map = map(openMap("remote-run"));
        // Three points give two polylines, one per consecutive pair, and two markers.
        assertEquals(2, map.getPolylines().size());
        assertEquals(2, map.getMarkers().size());
        // Fetched points are written to the local store in the background, so the test waits until
        // all three are there.
        waitFor(() -> new RouteServiceImpl(mApp).getAllByExerciseLocal("remote-run", EMAIL).size() == 3);

        openMap("no-such-run");
        assertEquals("No route found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void diaryMarksDaysListsADayAndOpensSummary() throws Exception {
        String todays = storeExercise(1, at(0, 10), 1000);
        storeExercise(3, at(-3, 9), 400);
        final DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        final TextView steps = (TextView) diary.findViewById(R.id.steps_text);
        // The steps text is built from the stored steps and the fixed 50 calories of
        // storeExercise.
        waitFor(() -> "1000 steps - 50 calories".equals(steps.getText().toString()));
        // A day with an exercise gets a ColorDrawable background; see marked.
        assertTrue(marked(cell(diary, at(-3, 9))));

        cell(diary, at(-3, 9)).performClick();
        waitFor(() -> "400 steps - 50 calories".equals(steps.getText().toString()));
        // Show today switches the day summary back after another day has been chosen.
        shadowOf(diary).clickMenuItem(R.id.action_show_today);
        waitFor(() -> "1000 steps - 50 calories".equals(steps.getText().toString()));

        shadowOf(diary).clickMenuItem(R.id.action_calendar_reminder);
        Intent reminder = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, reminder.getAction());
        // The reminder opens an edit intent with the calendar event item type.
        assertEquals("vnd.android.cursor.item/event", reminder.getType());

        RecyclerView list = (RecyclerView) diary.findViewById(R.id.list);
        // The list has laid out no rows until the main looper runs, so getChildAt(0) would find
        // nothing without this idle.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        Intent summary = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ExerciseSummaryActivity.class.getName(), summary.getComponent().getClassName());
        // The row carries the id of today's exercise into the summary intent.
        assertEquals(todays, summary.getStringExtra("exerciseID"));
        final ExerciseSummaryActivity opened = Robolectric.buildActivity(ExerciseSummaryActivity.class, summary).setup().get();
        waitFor(() -> "Running".equals(opened.mTypeText.getText().toString()));
        ExerciseAfterAdapter.ViewHolder tile = (ExerciseAfterAdapter.ViewHolder) ((RecyclerView) opened.findViewById(R.id.list)).findViewHolderForAdapterPosition(0);
        // The stored 5000 m appear as 5.0 in the first tile.
        assertEquals("5.0 km", tile.mValue.getText() + " " + tile.mUnit.getText());
    }

    @Test
    public void speedBandsByThirdsOfTheFastestAndMinMaxInUsersUnit() throws Exception {
        new SettingsService(mApp).setDistanceUnit("mi", mApp);
        // cumulative metres every 10 s: speeds 1, 3, 6, 9 and 0 m/s
        new RouteServiceImpl(mApp).insertAllLocal(routes("bands", 0, 10, 40, 100, 190, 190));

        MapActivity activity = openMap("bands");
        // 1 and 9 m/s in mi/h
        assertEquals("2.2 20.1", activity.mMinSpeedText.getText() + " " + activity.mMaxSpeedText.getText());
        GoogleMap map = map(activity);
        int red = mApp.getResources().getColor(R.color.tep_red);
        int yellow = mApp.getResources().getColor(R.color.tep_yellow);
        int turquoise = mApp.getResources().getColor(R.color.tep_turquoise);
        // The thirds of the fastest 9 m/s are 3 and 6. Speeds 1 and 0 fall below 3 and are red, 3
        // and 6 are yellow, and only 9, above 6, is turquoise.
        int[] expected = {red, yellow, yellow, turquoise, red};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("segment " + i, expected[i], map.getPolylines().get(i).getColor());
        }
    }

    @Test
    public void pointsUnderASecondApartKeepTheSpeedsFinite() throws Exception {
        List<Route> routes = routes("quick", 0, 10, 20);
        // The third point comes 0.5 s after the second; if that segment were counted, its 10 m
        // would give 20 m/s.
        routes.get(2).setDate(new Date(routes.get(1).getDate().getTime() + 500));
        new RouteServiceImpl(mApp).insertAllLocal(routes);

        MapActivity activity = openMap("quick");
        // only the 10 s segment has a speed: 1 m/s in km/h
        assertEquals("3.6 3.6", activity.mMinSpeedText.getText() + " " + activity.mMaxSpeedText.getText());
    }

    @Test
    public void diaryDayListsLeaveOutTypes301And130ButCountThem() throws Exception {
        // Day -5 gets types 1 and 301, plus type 130 one second before midnight of day -4. The
        // type 2 exercise at exactly that midnight belongs to day -4.
        storeExercise(1, at(-5, 0), 100);
        storeExercise(301, at(-5, 12), 200);
        storeExercise(130, at(-4, 0) - 1000, 300);
        storeExercise(2, at(-4, 0), 900);
        storeExercise(3, at(-6, 0) + 1000, 0);
        final DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        final TextView steps = (TextView) diary.findViewById(R.id.steps_text);
        final RecyclerView list = (RecyclerView) diary.findViewById(R.id.list);

        cell(diary, at(-5, 0)).performClick();
        // All three day -5 exercises count: 100, 200 and 300 steps make 600, and 3 × 50 calories
        // make 150. Only the type 1 exercise stays in the list.
        waitFor(() -> "600 steps - 150 calories".equals(steps.getText().toString()));
        assertEquals(1, list.getAdapter().getItemCount());

        cell(diary, at(-6, 0)).performClick();
        // The day -6 exercise has 0 steps; the test expects an empty steps text while the list
        // still shows that one exercise.
        waitFor(() -> "".equals(steps.getText().toString()));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    // --- storing as the app does, and the host's part

    private MobileServiceClient remote() throws Exception {
        // Connects with the url and key from AzureProfileManager, the same values the app's own
        // services get from it.
        return new MobileServiceClient(AzureProfileManager.getUrl(), AzureProfileManager.getKey(), mApp);
    }

    /** Midnight of today plus dayOffset days, plus hours, in milliseconds. */
    private static long at(int dayOffset, int hours) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Calendar.add moves across month and year ends, so negative offsets work on the first
        // days of a month.
        cal.add(Calendar.DAY_OF_MONTH, dayOffset);
        // The long literal keeps the product in long arithmetic; for example, at(-3, 9) is
        // midnight three days ago plus 32,400,000 ms.
        return cal.getTimeInMillis() + hours * 3600000L;
    }

    private String storeExercise(int type, long start, int steps) throws Exception {
        Exercise exercise = new Exercise();
        exercise.setUserId(EMAIL);
        exercise.setType(type);
        exercise.setStartDateTime(new Date(start));
        // Stop is 1,800,000 ms after start, which matches the 1800 s duration.
        exercise.setStopDateTime(new Date(start + 1800000));
        exercise.setSteps(steps);
        exercise.setCalorie(50);
        exercise.setDistance(5000);
        exercise.setDuration(1800);
        // The id returned here is the one every later lookup, intent extra and route point uses.
        return new ExerciseServiceImpl(mApp).addLocalAsync(exercise);
    }

    /** One route point every 10 s at the given cumulative distances. */
    private static List<Route> routes(String exerciseId, double... distances) {
        List<Route> routes = new ArrayList<>();
        // Points start at 08:00 today; point i sits 0.001° further north and 10·i seconds later,
        // with distances[i] as its cumulative distance.
        long start = at(0, 8);
        for (int i = 0; i < distances.length; i++) {
            Route route = new Route(null, exerciseId, 47.5 + i * 0.001, 19.05, false, EMAIL, null);
            route.setDate(new Date(start + i * 10000L));
            route.setDistance(distances[i]);
            routes.add(route);
        }
        return routes;
    }

    private MapActivity openMap(String exerciseId) {
        Intent intent = new Intent(mApp, MapActivity.class).putExtra("exerciseID", exerciseId);
        final MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // The loading bar turning invisible is the signal that the activity has finished loading
        // routes, or given up on them.
        waitFor(() -> activity.mLoadingBar.getVisibility() == View.INVISIBLE);
        return activity;
    }

    private static GoogleMap map(MapActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** The calendar's cell for the day of the given time, as the month view draws it. */
    private static TextView cell(DiaryActivity diary, long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        DayPickerView calendar = (DayPickerView) diary.findViewById(R.id.calendar);
        SimpleMonthAdapter adapter = (SimpleMonthAdapter) calendar.getAdapter();
        // A month view is built for the month containing the time; it is not taken from the
        // screen.
        ViewGroup month = (ViewGroup) adapter.getView(adapter.getPosition(cal), null, calendar);
        String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        // The search starts at child 2, so the first two children are never matched; the first
        // cell whose text equals the day number wins.
        for (int row = 2; row < month.getChildCount(); row++) {
            ViewGroup week = (ViewGroup) month.getChildAt(row);
            for (int i = 0; i < week.getChildCount(); i++) {
                if (day.equals(((TextView) week.getChildAt(i)).getText().toString())) {
                    return (TextView) week.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    private static boolean marked(TextView cell) {
        // Marked days are recognised only by the type of their background.
        return cell.getBackground() instanceof ColorDrawable;
    }

    /** Runs the last started service of the class as Android would deliver its intent. */
    private void runService(Class<? extends IntentService> service) {
        Intent intent;
        do {
            intent = shadowOf(mApp).getNextStartedService();
        } while (!service.getName().equals(intent.getComponent().getClassName()));
        // handleIntent runs the service's work on the test thread; the idle that follows lets what
        // it posted to the main looper run.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks and the main looper run until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) {
        try {
            // At most 500 tries 20 ms apart, about 10 s, with the main looper drained after each
            // sleep.
            for (int i = 0; i < 500 && !condition.call(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("condition not reached", condition.call());
        } catch (Exception e) {
            // Only exceptions from the condition or the sleep get wrapped; a failed assertTrue is
            // an Error and passes through as it is.
            throw new AssertionError(e);
        }
    }
}

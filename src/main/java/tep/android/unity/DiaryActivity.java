/*
 * Shows a diary of a user's exercises, where a calendar marks the days that have exercises and
 * picking a day lists that day's exercises with its step and calorie totals. On each resume the
 * activity builds the exercise service and runs GetExercisesAsync with the email last stored in
 * preferences. That task loads every exercise into mExercises, marks their days on the calendar,
 * then runs GetDateExercises for mSelectedDate, which filters mExercises by day and fills the list
 * and the totals text. mIsNavigated decides whether onPause stops the background music service.
 */
package tep.android.unity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import me.nlmartian.silkcal.DatePickerController;
import me.nlmartian.silkcal.DayPickerView;
import me.nlmartian.silkcal.SimpleMonthAdapter;

import tep.android.unity.Services.BackgroundMusicService;
import tep.android.unity.models.Exercise;
import tep.android.unity.models.diary.DiaryAdapter;
import tep.android.unity.service.ExerciseService;
import tep.android.unity.service.tep.android.unity.service.implemented.ExerciseServiceImpl;
import tep.android.unity.utils.GoogleAnalyticsBuilder;

/**
 * Registered as the calendar's controller, so a tapped day arrives in onDayOfMonthSelected.
 */
public class DiaryActivity extends AppCompatActivity implements DatePickerController {

    // App Settings //
    private static final String PREFS_NAME = "Tep";

    // Controls //
    @Bind(R.id.calendar_view)
    RelativeLayout mCalendarView;
    /**
     * Shows the selected date as weekday and day of month.
     */
    @Bind(R.id.date_text)
    TextView mDateText;
    @Bind(R.id.steps_text)
    TextView mStepsText;
    @Bind(R.id.list)
    RecyclerView mExercisesView;
    @Bind(R.id.calendar)
    DayPickerView mCalendar;

    // Members Variables //
    private SimpleMonthAdapter.CalendarDay mSelectedDate;
    /**
     * Holds every loaded exercise for the user. It is written on a background thread by
     * GetExercisesAsync and read by GetDateExercises, and stays null until a load succeeds.
     */
    private List<Exercise> mExercises;
    /**
     * Set to true just before leaving through back or up so that onPause keeps the music playing.
     * Each onResume resets it to false.
     */
    public boolean mIsNavigated = false;
    /**
     * The totals line for the selected day, built in the background by GetDateExercises and shown
     * in its onPostExecute.
     */
    private String mSteps;

    // Services //
    private ExerciseService mExerciseService;

    /**
     * The order of steps matters here. Views are bound before they are used, the controller is set
     * before showToday scrolls the calendar, and showToday sets mSelectedDate, which onResume's
     * load task and the reminder menu item both read.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary);

        //Bind views
        ButterKnife.bind(this);

        // Flurry Analytics
        initializeFlurry();

        // Toolbar
        initToolbar();

        // Exercises RecycleView
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mExercisesView.setLayoutManager(layoutManager);
        mExercisesView.setItemAnimator(new DefaultItemAnimator());

        // Init calendar
        mCalendar.setController(this);

        // Show today
        showToday();

        // Show Monthly view
        showMonthlyView();
    }

    // Special Functions //

    // Toolbar
    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.diary_toolbar);
        setSupportActionBar(toolbar);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    // Flurry Analytics
    private void initializeFlurry() {
        // configure Flurry
        FlurryAgent.setLogEnabled(true);

        // init Flurry
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here means a later pause stops the music unless back or up sets the
        // flag again.
        mIsNavigated = false;

        // Start sound service
        final Intent svc = new Intent(this, BackgroundMusicService.class);
        startService(svc);

        // Init the services
        try {
            // The service is rebuilt on every resume. If building it fails, the exception is
            // logged, mExerciseService keeps its earlier value (null on the first resume), and
            // GetExercisesAsync then skips loading.
            mExerciseService = new ExerciseServiceImpl(this);
        } catch (InterruptedException | ExecutionException | MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }

        // Get user email from shared preferences
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // This is null if no email was ever stored, and the email is then passed as the user id
        // for the query.
        final String email = settings.getString("lastUserEmail", null);

        // A fresh load runs on every resume, so exercises added elsewhere show up on return.
        new GetExercisesAsync().execute(email);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // start Flurry tracking
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        GoogleAnalyticsBuilder.sendActivity("DiaryPage", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stop Flurry tracking
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        // onPause also runs when the activity finishes through back or up, and by then
        // mIsNavigated is already true.
        super.onPause();

        // If the user navigate inside the app don't stop the music service
        if (!mIsNavigated) {
            final Intent svc = new Intent(this, BackgroundMusicService.class);
            stopService(svc);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // onPause runs only after this method returns, so it still sees the flag set here.
        mIsNavigated = true;
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.diary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.action_show_today) {
            showToday();
        } else if (id == R.id.action_calendar_reminder) {
            GoogleAnalyticsBuilder.sendEvent("Future reminder", this);
            createNewCalendarReminder();
        } else if (id == android.R.id.home) {
            mIsNavigated = true;
            finish();
        }

        // Every item, handled or not, still goes to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void showToday() {
        // Update the text on top of the screen to show today
        final Calendar today = Calendar.getInstance();
        final Date now = new Date();
        today.setTime(now);

        // Scrolls to today's cell inside the calendar
        mCalendar.clearAnimation();
        // On first creation mExercises is still null, so the GetDateExercises run below shows an
        // empty list until GetExercisesAsync runs it again.
        mCalendar.scrollToToday();

        // Update the top text views to show today's date
        final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d", Locale.getDefault());
        // With the pattern "EEEE, d", a Monday the 5th shows as "Monday, 5" in English.
        mDateText.setText(dateFormat.format(today.getTime()));

        // Update selected date
        mSelectedDate = new SimpleMonthAdapter.CalendarDay(today);

        // Display exercises for the selected day
        new GetDateExercises().execute(today.getTime());

    }

    private void showMonthlyView() {
        expandLayout();
    }

    /**
     * Measures the calendar with no size limits, then runs an animator whose frames only set the
     * height back to WRAP_CONTENT.
     */
    private void expandLayout() {
        final int wrapContent = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mCalendarView.measure(wrapContent, wrapContent);
        slideAnimator(0, 0).start();
    }

    /**
     * The listener never reads the animated value, so start and end only decide how long frames
     * keep arriving, not what height is used.
     */
    private ValueAnimator slideAnimator(int start, int end) {
        //Height animation
        final ValueAnimator animator = ValueAnimator.ofInt(start, end);

        //Reset the calendar height to wrap its content on every frame
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                ViewGroup.LayoutParams layoutParams = mCalendarView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mCalendarView.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    private void createNewCalendarReminder() {
        final Calendar cal =
                Calendar.getInstance();

        // Only year, month and day are replaced, so the current time of day is kept. Picking a day
        // at 14:30 gives a begin time at 14:30 that day and an end time of 15:30, which is
        // 3,600,000 ms later.
        cal.set(mSelectedDate.getYear(), mSelectedDate.getMonth(), mSelectedDate.getDay());
        final Intent intent = new Intent(Intent.ACTION_EDIT);
        // ACTION_EDIT with the event item type asks a calendar app to open a new event pre-filled
        // from these extras.
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("beginTime", cal.getTimeInMillis());
        intent.putExtra("allDay", true);
        intent.putExtra("endTime", cal.getTimeInMillis() + 60 * 60 * 1000);
        intent.putExtra("title", "Tep exercise reminder");
        startActivity(intent);
    }

    @Override
    public int getMaxYear() {
        return 0;
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        final Calendar time = Calendar.getInstance();
        // Only the date matters here, because GetDateExercises compares days and ignores the time
        // of day.
        time.set(year, month, day);
        // This changes the CalendarDay created in showToday in place, so onCreate must have run
        // showToday first.
        mSelectedDate.setDay(year, month, day);

        // Update the text on top of the screen
        final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d", Locale.getDefault());
        mDateText.setText(dateFormat.format(time.getTime()));

        // Display exercises for selected day
        new GetDateExercises().execute(time.getTime());
    }

    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {

    }

    // Inner classes //
    private class GetDateExercises extends AsyncTask<Date, Void, ArrayList<Exercise>> {
        @Override
        protected ArrayList<Exercise> doInBackground(final Date... params) {
            final Date dateToDisplay = params[0];
            final ArrayList<Exercise> results = new ArrayList<>();
            // Days are compared as "yyyyMMdd" strings in the default time zone. For example, an
            // exercise started at 23:50 and one started at 00:10 the next morning get different
            // strings and fall on different days.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

            // mSteps is reset only when data exists, so while mExercises is null the previous
            // totals text is left as it is.
            if (mExercises != null) {
                int selectedSteps = 0;
                int selectedCalories = 0;

                mSteps = "";
                for (final Exercise exercise : mExercises) {
                    if (dateFormat.format(dateToDisplay).equals(dateFormat.format(exercise.getStartDateTime()))) {
                        // Types 301 and 130 still count toward the totals even though they are
                        // left out of the list. For example, steps of 1200 and 800 with calories
                        // of 50 and 30 give "2000 steps - 80 calories".
                        selectedSteps = (int) (selectedSteps + exercise.getSteps());
                        selectedCalories += exercise.getCalorie();
                        // Types 301 and 130 are not listed in the diary
                        if (exercise.getType() != 301 && exercise.getType() != 130) {
                            results.add(exercise);
                        }
                    }
                }

                // Calories alone never produce a summary, because with zero steps the text stays
                // empty.
                if (selectedSteps > 0) {
                    mSteps = Integer.toString(selectedSteps) + " steps - " + selectedCalories + " calories";
                }

            }

            return results;
        }

        @Override
        protected void onPostExecute(final ArrayList<Exercise> results) {
            super.onPostExecute(results);

            mStepsText.setText(mSteps);

            // A new adapter replaces the list on every run rather than updating the old one.
            final DiaryAdapter diaryAdapter = new DiaryAdapter(results, R.layout.diary_exercise_item, DiaryActivity.this);
            mExercisesView.setAdapter(diaryAdapter);
        }

    }

    /**
     * Loads all of the user's exercises in the background and builds the map the calendar uses to
     * mark days.
     */
    private class GetExercisesAsync extends AsyncTask<String, Void, HashMap<SimpleMonthAdapter.CalendarDay, Integer>> {

        @Override
        protected HashMap<SimpleMonthAdapter.CalendarDay, Integer> doInBackground(final String... params) {
            final String userID = params[0];
            final HashMap<SimpleMonthAdapter.CalendarDay, Integer> dates = new HashMap<>();

            try {
                // Without a service, mExercises keeps its value from an earlier resume, if there
                // was one.
                if (mExerciseService != null) {
                    mExercises = mExerciseService.getAllByUserId(userID);
                }
            } catch (ExecutionException | InterruptedException e) {
                Crashlytics.logException(e);
            }

            if (mExercises != null) {
                final Calendar cal = Calendar.getInstance();
                for (final Exercise exercise : mExercises) {
                    cal.setTime(exercise.getStartDateTime());
                    final SimpleMonthAdapter.CalendarDay calendarDay = new SimpleMonthAdapter.CalendarDay(cal);
                    // Each exercise puts 1 for its day, so the value means "has an exercise" and
                    // is not a count.
                    dates.put(calendarDay, 1);
                }
            }

            return dates;
        }

        @Override
        protected void onPostExecute(final HashMap<SimpleMonthAdapter.CalendarDay, Integer> historyExercises) {
            super.onPostExecute(historyExercises);

            // Skips updating views once the activity is finishing, for example when the user left
            // before the load was done.
            if (!isFinishing()) {
                // The filter runs again now that mExercises has been loaded, so the selected day's
                // list is no longer empty.
                new GetDateExercises().execute(mSelectedDate.getDate());
                mCalendar.setCountMap(historyExercises);
            }
        }
    }
}

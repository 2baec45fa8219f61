/*
 * Lists exercises in a RecyclerView, one row per Exercise, and opens ExerciseSummaryActivity when
 * a row is tapped. onBindViewHolder fills each row's time range and type icon. The row's click
 * listener packs the exercise's figures into Intent extras, converting distance, pace and speed to
 * the unit stored in default shared preferences.
 */
package tep.android.unity.models.diary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tep.android.unity.DiaryActivity;
import tep.android.unity.ExerciseSummaryActivity;
import tep.android.unity.R;
import tep.android.unity.models.Exercise;
import tep.android.unity.utils.ImageChooser;

public class DiaryAdapter extends RecyclerView.Adapter<DiaryAdapter.ViewHolder> {

    /**
     * Held as given; getItemCount and onBindViewHolder read it directly, so adapter positions
     * index this list.
     */
    private List<Exercise> exercises;
    /**
     * Layout inflated for every row; it needs exercise_title, exercise_type and
     * diary_exercise_container views or the ViewHolder fields end up null.
     */
    private int rowLayout;
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mExerciseTitle;
        public ImageView mExerciseType;
        public RelativeLayout mContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            mExerciseTitle = (TextView) itemView.findViewById(R.id.exercise_title);
            mExerciseType = (ImageView) itemView.findViewById(R.id.exercise_type);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.diary_exercise_container);
        }
    }

    public DiaryAdapter(List<Exercise> exercises, int rowLayout, Context context) {
        this.exercises = exercises;
        this.rowLayout = rowLayout;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Exercise exercise = exercises.get(position);
        // 24-hour clock with seconds, e.g. "07:05:00 - 07:35:10"; an exercise with no stop time
        // shows only its start.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

        if (exercise.getStopDateTime() != null) {
            holder.mExerciseTitle.setText(dateFormat.format(exercise.getStartDateTime()) + " - " + dateFormat.format(exercise.getStopDateTime()));
        } else {
            holder.mExerciseTitle.setText(dateFormat.format(exercise.getStartDateTime()));
        }

        holder.mExerciseType.setImageDrawable(ImageChooser.getExerciseTypeDarkDrawableByExerciseType(exercise.getType(), mContext));
        // A new listener is set on each bind and captures this position's exercise. It first casts
        // the context to DiaryActivity, so the adapter must be built with that activity.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DiaryActivity) mContext).mIsNavigated = true;

                Intent exerciseAfter = new Intent(mContext, ExerciseSummaryActivity.class);
                exerciseAfter.putExtra("exerciseID", exercise.getID());

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                // Null until the preference is set; then, and for any value other than "km" or
                // "mi", the distance, distanceUnit, avgpace and avgspeed extras are left out.
                String distanceUnit = sharedPreferences.getString("prefDistanceUnits", null);
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                DecimalFormat decimalFormatForDuration = new DecimalFormat("0");

                if (distanceUnit != null){
                    if (distanceUnit.equals("km")) {
                        // Divided by 1000, so distance is taken as metres: 5000 becomes 5.0.
                        exerciseAfter.putExtra("distance", (float) (exercise.getDistance() / 1000.0));
                        exerciseAfter.putExtra("distanceUnit", "km");
                        // Pace is taken as minutes per km, turned into milliseconds and split into
                        // whole minutes plus leftover seconds: 5.5 gives 330000 ms, 5 min, 330 -
                        // 300 = 30 sec.
                        exerciseAfter.putExtra("avgpace", String.format("%d min %d sec",
                                TimeUnit.MILLISECONDS.toMinutes((long) (exercise.getPace() * 60.0 * 1000)),
                                TimeUnit.MILLISECONDS.toSeconds((long) (exercise.getPace() * 60.0 * 1000)) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) (exercise.getPace() * 60.0 * 1000)))));
                        exerciseAfter.putExtra("avgspeed", decimalFormat.format(exercise.getAverageSpeed()) + " km/h");
                    } else if (distanceUnit.equals("mi")) {
                        // Metres to miles: 5000 * 0.00062137 is about 3.107; the label here is
                        // "mile", not "mi".
                        exerciseAfter.putExtra("distance", (float) (exercise.getDistance() * 0.00062137));
                        exerciseAfter.putExtra("distanceUnit", "mile");
                        // Times 1.609 gives minutes per mile: 5.5 becomes 8.8495, i.e. 530970 ms,
                        // shown as "8 min 50 sec".
                        exerciseAfter.putExtra("avgpace", String.format("%d min %d sec",
                                TimeUnit.MILLISECONDS.toMinutes((long) ((exercise.getPace() * 1.609) * 60.0 * 1000)),
                                TimeUnit.MILLISECONDS.toSeconds((long) ((exercise.getPace() * 1.609) * 60.0 * 1000)) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) ((exercise.getPace() * 1.609) * 60.0 * 1000)))));
                        // km/h to mi/h, one decimal: 12.0 becomes "7.5 mi/h".
                        exerciseAfter.putExtra("avgspeed", decimalFormat.format(exercise.getAverageSpeed() * 0.62137) + " mi/h");
                    }
                }

                // Duration over 60 with no decimals, e.g. 1830 gives "30 minutes".
                exerciseAfter.putExtra("duration", decimalFormatForDuration.format(exercise.getDuration() / 60) + " minutes");
                exerciseAfter.putExtra("calorie", exercise.getCalorie() + " kCal");
                exerciseAfter.putExtra("points", Integer.toString(exercise.getPoints()));
                exerciseAfter.putExtra("type", exercise.getType());
                exerciseAfter.putExtra("activity", "diary");
                // Full weekday and month names in the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault());
                exerciseAfter.putExtra("date", sdf.format(exercise.getStartDateTime()));

                mContext.startActivity(exerciseAfter);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it is not tied to a particular exercise.
        return position;
    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }
}

/*
 * Shows a fixed three-row picker of exercise types and records the user's choice. Each row takes
 * its label and icon from its position. A tap stores type position + 1 through SettingsService and
 * starts a background task that writes the same type into the user's Settings record. It then
 * flags SelectExerciseTypeActivity as navigated and finishes it, so the context must be that
 * activity. The background update may still run after the screen closes, and it only logs
 * failures.
 */
package tep.android.unity.models.exercise_type_selection;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.util.concurrent.ExecutionException;

import tep.android.unity.R;
import tep.android.unity.SelectExerciseTypeActivity;
import tep.android.unity.models.Settings;
import tep.android.unity.service.UserSettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserSettingsServiceImpl;

public class ExerciseSelectAdapter extends RecyclerView.Adapter<ExerciseSelectAdapter.ViewHolder> {

    /**
     * Private SharedPreferences file from which the background task reads lastUserEmail.
     */
    private static final String PREFS_NAME = "Tep";

    private int rowLayout;
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mHolder;
        private TextView mTitle;
        private ImageView mImage;

        public ViewHolder(View itemView) {
            super(itemView);

            mHolder = (RelativeLayout) itemView.findViewById(R.id.exercse_types_holder);
            mTitle = (TextView) itemView.findViewById(R.id.exercise_type_title);
            mImage = (ImageView) itemView.findViewById(R.id.exercise_type_image);
        }
    }

    public ExerciseSelectAdapter(int rowLayout, Context context) {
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
        // Positions map to Running, Walking and Cycling; getItemCount fixes the count at 3, so no
        // other position arrives.
        switch (position) {
            case 0:
                holder.mTitle.setText("Running");
                holder.mImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.andoid_run_100x100_black));
                break;
            case 1:
                holder.mTitle.setText("Walking");
                holder.mImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.android_walk_100x100_black));
                break;
            case 2:
                holder.mTitle.setText("Cycling");
                holder.mImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.android_cycle_100x100_black));
                break;
        }

        holder.mHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes are 1-based: Running at position 0 stores 1, Walking 2, Cycling 3.
                int type = position + 1;

                SettingsService settingsService = new SettingsService(mContext);
                // Saved on the UI thread before the task starts, so this save does not depend on
                // the background update.
                settingsService.savePreferredExerciseType(type);

                // Passes the type as the single Integer that doInBackground reads as params[0].
                new SavePreferredExerciseTask().execute(type);

                ((SelectExerciseTypeActivity) mContext).mIsNavigated = true;

                ((Activity) mContext).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at three to match the three cases in onBindViewHolder.
        return 3;
    }

    //region Asynctask
    private class SavePreferredExerciseTask extends AsyncTask<Integer, Void, Void> {

        /**
         * Runs off the UI thread. It builds the user settings service, loads the current user's
         * Settings, sets the preferred type and writes the record back. Each failure is logged to
         * Crashlytics and skips the later steps instead of throwing.
         */
        @Override
        protected Void doInBackground(Integer... params) {

            int type = params[0];

            // Stays null if construction throws; the lookup below is then skipped.
            UserSettingsService userSettingsService = null;

            try {
                userSettingsService = new UserSettingsServiceImpl(mContext);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (MobileServiceLocalStoreException e) {
                Crashlytics.logException(e);
            }

            Settings settings = null;

            SharedPreferences settingsSharedPreferences = mContext.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            // The last signed-in email is the user the settings record belongs to. If it is
            // missing, null is passed to the lookup.
            String userID = settingsSharedPreferences.getString("lastUserEmail", null);

            if (userSettingsService != null) {
                try {

                    settings = userSettingsService.getByUserIdLocal(userID);

                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }
            }

            // Null when the service or the lookup failed, or when no record came back; then
            // nothing is updated.
            if (settings != null) {
                settings.setPreferredExerciseType(type);

                try {
                    userSettingsService.updateLocalAsync(settings);
                } catch (ExecutionException e) {
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Crashlytics.logException(e);
                }
            }

            // The Void result is not read by the caller.
            return null;
        }
    }
    //endregion
}

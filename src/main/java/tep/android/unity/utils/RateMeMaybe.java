package tep.android.unity.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

/**
 * Asks the user to rate the app once enough launches and days have passed. Each run() counts as
 * one launch. State is kept in its own preferences file.
 */
public class RateMeMaybe {

    private static final String PREFS_NAME = "RateMeMaybe";
    /**
     * 86,400,000 ms; long arithmetic keeps day counts from overflowing int.
     */
    private static final long DAY_IN_MS = 24L * 60 * 60 * 1000;

    private Activity mActivity;
    private SharedPreferences mPreferences;

    /**
     * All minimums stay 0 until setPromptMinimums is called, so without it the dialog shows on the
     * first run.
     */
    private int mMinLaunchesUntilInitialPrompt;
    private int mMinDaysUntilInitialPrompt;
    private int mMinLaunchesUntilNextPrompt;
    private int mMinDaysUntilNextPrompt;

    private String mTitle = "";
    private String mMessage = "";
    private String mPositiveBtn = "Rate";
    private String mNegativeBtn = "Never";
    private String mNeutralBtn = "Later";

    public RateMeMaybe(Activity activity) {
        mActivity = activity;
        mPreferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @param minLaunchesUntilInitialPrompt Launches before the first prompt
     * @param minDaysUntilInitialPrompt Days since the first launch before the first prompt
     * @param minLaunchesUntilNextPrompt Launches after "later" before the next prompt
     * @param minDaysUntilNextPrompt Days after "later" before the next prompt
     */
    public void setPromptMinimums(int minLaunchesUntilInitialPrompt, int minDaysUntilInitialPrompt,
                                  int minLaunchesUntilNextPrompt, int minDaysUntilNextPrompt) {
        mMinLaunchesUntilInitialPrompt = minLaunchesUntilInitialPrompt;
        mMinDaysUntilInitialPrompt = minDaysUntilInitialPrompt;
        mMinLaunchesUntilNextPrompt = minLaunchesUntilNextPrompt;
        mMinDaysUntilNextPrompt = minDaysUntilNextPrompt;
    }

    public void setDialogTitle(String title) {
        mTitle = title;
    }

    public void setDialogMessage(String message) {
        mMessage = message;
    }

    public void setPositiveBtn(String text) {
        mPositiveBtn = text;
    }

    public void setNegativeBtn(String text) {
        mNegativeBtn = text;
    }

    public void setNeutralBtn(String text) {
        mNeutralBtn = text;
    }

    /**
     * Counts this launch and shows the dialog when the thresholds are met. Never shows again once
     * the user rated or chose "never".
     */
    public void run() {
        // Set only by the rate and never buttons; nothing here clears it.
        if (mPreferences.getBoolean("dontShowAgain", false)) {
            return;
        }

        long now = System.currentTimeMillis();
        long firstLaunch = mPreferences.getLong("firstLaunchTime", 0);
        // A stored 0 means no launch yet, so this run becomes the first launch.
        if (firstLaunch == 0) {
            firstLaunch = now;
        }
        long lastPrompt = mPreferences.getLong("lastPromptTime", 0);
        int launches = mPreferences.getInt("launchCount", 0) + 1;

        // Saved before the check, so this launch counts even when the dialog then shows; commit()
        // writes synchronously.
        mPreferences.edit()
                .putLong("firstLaunchTime", firstLaunch)
                .putInt("launchCount", launches)
                .commit();

        // launchCount counts from the first launch, or from the last "later" once prompted.
        boolean isDue = (lastPrompt == 0)
                ? launches >= mMinLaunchesUntilInitialPrompt
                        && now - firstLaunch >= mMinDaysUntilInitialPrompt * DAY_IN_MS
                : launches >= mMinLaunchesUntilNextPrompt
                        && now - lastPrompt >= mMinDaysUntilNextPrompt * DAY_IN_MS;

        // Both the launch and the day minimum must be met, e.g. 5 launches and 3 days, which is
        // 259,200,000 ms since the start.
        if (isDue) {
            showDialog();
        }
    }

    private void showDialog() {
        new MaterialDialog.Builder(mActivity)
                .title(mTitle)
                .content(mMessage)
                .positiveText(mPositiveBtn)
                .negativeText(mNegativeBtn)
                .neutralText(mNeutralBtn)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Set before opening the store, so the prompt stays off even when no app
                        // can open the link.
                        mPreferences.edit().putBoolean("dontShowAgain", true).commit();
                        try {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + mActivity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // Without an app for market: links nothing opens; the error is only
                            // logged.
                            Crashlytics.logException(e);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        mPreferences.edit().putBoolean("dontShowAgain", true).commit();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // "Later" restarts both counts, launches from zero and days from now,
                        // against the next-prompt minimums.
                        mPreferences.edit()
                                .putLong("lastPromptTime", System.currentTimeMillis())
                                .putInt("launchCount", 0)
                                .commit();
                    }
                })
                .show();
    }
}

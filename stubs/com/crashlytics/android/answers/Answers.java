// Stands in for Crashlytics Answers (not served by any registry; an analytics service): logs each event it gets.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static final Answers sInstance = new Answers();

    public static Answers getInstance() {
        return sInstance;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "custom: " + event.getCustomType());
    }

    public void logLogin(LoginEvent event) {
        Log.i(TAG, "login");
    }

    public void logSignUp(SignUpEvent event) {
        Log.i(TAG, "sign up");
    }

    public void logShare(ShareEvent event) {
        Log.i(TAG, "share");
    }

    public void logInvite(InviteEvent event) {
        Log.i(TAG, "invite");
    }
}

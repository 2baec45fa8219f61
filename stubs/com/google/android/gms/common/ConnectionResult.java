// Stands in for Play services' ConnectionResult (6.x API, not served by any registry; no sign-in service here).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Why a connection failed. No sign-in service exists here, so no result offers a resolution.
 */
public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    /** There is no resolution screen to start, so nothing happens. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
    }
}

package tep.android.unity.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state check.
 */
public class InternetConnection {

    /**
     * @param context Application Context
     * @return true when there is an active network and it is connected
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network that is still connecting reports false, so this means usable now, not merely
        // present.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null network info means no active network.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}

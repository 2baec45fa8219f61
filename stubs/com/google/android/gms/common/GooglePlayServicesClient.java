// Stands in for Play services' GooglePlayServicesClient (6.x API, not served by any registry).
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * A client that connects to a service and reports back through these callbacks.
 */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}

// Stands in for Azure's NotificationsHandler (com.microsoft.windowsazure.notifications), a push library no registry serves.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * The app's part of push delivery: made by {@link NotificationsBroadcastReceiver} (so it needs a
 * public no-argument constructor) for each push message.
 */
public abstract class NotificationsHandler {

    /**
     * A push message arrived; bundle holds its extras (e.g. "message").
     */
    public abstract void onReceive(Context context, Bundle bundle);
}

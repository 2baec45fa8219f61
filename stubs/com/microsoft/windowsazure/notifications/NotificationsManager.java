// Stands in for Azure's NotificationsManager (com.microsoft.windowsazure.notifications), a push library no registry serves.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which handler class receives the app's push messages.
 */
public final class NotificationsManager {

    static final String PREFS_NAME = "com.microsoft.windowsazure.notifications";
    static final String KEY_HANDLER_CLASS = "handlerClass";
    private static final String KEY_SENDER_ID = "senderId";

    private NotificationsManager() {
    }

    /**
     * From now on push messages for senderId go to a new instance of handlerClass.
     */
    public static void handleNotifications(Context context, String senderId,
            Class<? extends NotificationsHandler> handlerClass) {
        // Stores both only; the library also registers senderId with GCM.
        prefs(context).edit()
                .putString(KEY_SENDER_ID, senderId)
                .putString(KEY_HANDLER_CLASS, handlerClass.getName())
                .apply();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

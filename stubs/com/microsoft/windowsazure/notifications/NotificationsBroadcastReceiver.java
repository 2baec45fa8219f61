// Stands in for Azure's push receiver (com.microsoft.windowsazure.notifications), a push library no registry serves.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives push intents ("com.google.android.c2dm.intent.RECEIVE", declared in the manifest) and
 * hands their extras to a new instance of the handler class given to
 * {@link NotificationsManager#handleNotifications}; without one the message is dropped.
 */
public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String handlerClass = NotificationsManager.prefs(context)
                .getString(NotificationsManager.KEY_HANDLER_CLASS, null);
        if (handlerClass == null) {
            return;
        }
        final NotificationsHandler handler;
        try {
            handler = (NotificationsHandler) Class.forName(handlerClass).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + handlerClass, e);
        }
        final Bundle extras = intent.getExtras();
        handler.onReceive(context, extras != null ? extras : new Bundle());
    }
}

/*
 * Schedules BackgroundService on a repeating wake-up alarm whenever this receiver gets a
 * broadcast.
 */
package tep.android.unity.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class BackgroundServiceReceiver extends BroadcastReceiver {

    public BackgroundServiceReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Set the alarm here.
        Calendar cal = Calendar.getInstance();
        Intent backgroundService = new Intent(context, BackgroundService.class);
        PendingIntent pIntent = PendingIntent.getService(context, 0, backgroundService, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // First run is now, then every 1000*60*20 = 1,200,000 ms, i.e. 20 minutes; RTC_WAKEUP
        // wakes the device, and the same PendingIntent makes a new call replace the earlier alarm.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 1000 * 60 * 20, pIntent);
    }
}

/*
 * Schedules a repeating "alarmNotify" broadcast to AlarmReceiver and lets BootReceiver run after a
 * reboot to schedule it again.
 */
package com.pribenia.IdleRocket;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

/**
 * Schedules the hourly "alarmNotify" broadcast to AlarmReceiver, which posts at 12 and 18 only,
 * and enables the boot receiver that schedules it again after a reboot.
 */
public class NotificationHelper {

    public static void scheduleRepeatingElapsedNotificationEveryHour(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("alarmNotify");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call, so
        // AlarmManager replaces the earlier alarm instead of adding a second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device. The first firing comes one hour from now,
        // then roughly hourly, because an inexact repeat can be batched by the system.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, alarmIntent);
        Logger.d("NotificationHelper", "hourly alarm scheduled");
    }

    public static void enableBootReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        context.getPackageManager().setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}

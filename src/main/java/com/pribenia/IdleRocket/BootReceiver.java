package com.pribenia.IdleRocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a reboot: this schedules the hourly alarm again. It is enabled by
 * NotificationHelper.enableBootReceiver.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot action reschedules; any other intent delivered here does nothing.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            NotificationHelper.scheduleRepeatingElapsedNotificationEveryHour(context);
        }
    }
}

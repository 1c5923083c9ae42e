/*
 * Decides whether to show a rotating reminder notification when a broadcast arrives, then builds
 * and posts it. onReceive filters by action and by hour, then asks isTopActivity whether the
 * game's process is in the foreground. Only when it is not does it take the next message from
 * getDiffMsg and hand it to sendNotify. The message index and the time of the last notification
 * are kept in the "game_data" shared preferences, so the rotation carries on across broadcasts. A
 * tapped notification opens MainActivity with a "from" extra that the activity reads to record the
 * click.
 */
package com.pribenia.IdleRocket;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.gameanalytics.sdk.GameAnalytics;

import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    int offlineInterval = 3600;
    int notifyInterval = 7200;
    /**
     * Order matters: the index stored under lastMsgIndex points into this array, so reordering or
     * shrinking it changes which message comes next.
     */
    static String[] msg = new String[]{
            "You earned so much when you were offline. Go COLLECT it !!!",
            "There is bunch of gold in your account. Go SPEND it !!!",
            "You get a lot of offline earnings. Time to UPGRADE the Rockets !!!"
    };



    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once, so the hour check below uses the moment the broadcast arrived, in the
        // device's local time zone.
        Calendar c = Calendar.getInstance();
            if (intent != null) {
                Logger.d(this, "action " + intent.getAction());
                if ("alarmNotify".equals(intent.getAction())) {
                    // only notify at 12:00 and 18:00
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    // HOUR_OF_DAY runs 0 to 23, so only broadcasts landing in 12:00–12:59 or
                    // 18:00–18:59 pass; for example, an alarm firing at 13:05 is dropped. Other
                    // actions skip this hour gate.
                    if (hour != 12 && hour != 18) {
                        Logger.d(this, "not in time not notify");
                        return;
                    }
                } else if ("offlineNotify".equals(intent.getAction())){
                }
                // No notification is posted while the game's process reports foreground
                // importance.
                boolean isTop = isTopActivity(context, "com.pribenia.IdleRocket");
                if (!isTop) {
                    Logger.d(this, "推送");
                    String title = c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + 1 + "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
                    sendNotify(context,getDiffMsg(context));
                } else {
                    Logger.d(this, "not send notify isTop " + isTop);
                }
            }
    }

    public String getDiffMsg(Context context) {
        // Adds one to the stored index and wraps with the array length. With three messages, a
        // stored 2 gives (2+1)%3 = 0. The index is saved before returning, so the next call moves
        // on to the following message.
        int index = (SharedPreferencesUtils.getInt(context,"game_data","lastMsgIndex") + 1) % msg.length;
        SharedPreferencesUtils.setInt(context,"game_data","lastMsgIndex",index);
        return msg[index];
    }

    public void sendNotify(Context context,String message) {
        // Stamped before posting and stored in game_data next to the message index.
        SharedPreferencesUtils.setLong(context,"game_data","lastNotifyTime",System.currentTimeMillis());
        GameAnalytics.addDesignEventWithEventId("notify_send");
        Logger.d(this, "send notify");
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // MainActivity.onResume looks for this extra, records a notify_click event and then
        // removes it.
        notificationIntent.putExtra("from","notify");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT means this pending intent can be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        NotificationCompat.Builder
                notificationBuilder =
                new NotificationCompat.Builder(context, "diy_channel_id")
                        .setSmallIcon(R.drawable.rocket)
                        .setLargeIcon(largeIcon)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSound(defaultSoundUri)
                        .setContentIntent(contentIntent);
        NotificationManager
                notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android 8.0, and the id here must match the
        // "diy_channel_id" given to the builder. Creating a channel that already exists is
        // allowed, so this can run on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel
                    notificationChannel =
                    new NotificationChannel("diy_channel_id", "Channel human readable title",
                            importance);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The fixed id 0 makes each new reminder replace the previous one instead of stacking.
        notificationManager.notify(0 /* ID of notification */,
                notificationBuilder.build());
    }

    /**
     * Returns true only if a process named processName reports IMPORTANCE_FOREGROUND.
     */
    private boolean isTopActivity(Context context,String processName) {
        ActivityManager
                manager =
                (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo>
                runningProcesses =
                manager.getRunningAppProcesses();
        // An empty process list means nothing matches, so the caller treats the game as not in
        // front.
        if (runningProcesses.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningProcesses) {
            // Matches on process name and process importance, so any foreground component of that
            // process counts.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }
}

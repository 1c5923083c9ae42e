/*
 * Robolectric tests of the game's device side: AlarmReceiver's offline and hourly reminders, the
 * boot broadcast scheduling the hourly alarm again, and MyJobService stopping itself. Helpers set
 * the game's process importance in the shadow ActivityManager, move the default time zone so the
 * clock reads a chosen hour, and read the shadow NotificationManager; the time zone is restored
 * after every test.
 */
package com.pribenia.IdleRocket;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.firebase.jobdispatcher.JobService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's side: the reminder notification, the boot receiver and the job service. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * JUnit makes a new instance for each test, so timeZone holds the default as it was before
     * that test's hourOfDay calls.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final TimeZone timeZone = TimeZone.getDefault();

    /**
     * TimeZone.setDefault is process-wide; without this, a later test would run with the hour an
     * earlier one chose.
     */
    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    /**
     * Replaces the shadow's process list with one entry under the game's package name, so a test
     * decides whether the game counts as foreground or cached.
     */
    void gameImportance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.pribenia.IdleRocket";
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** Sets the default time zone so that it is now the given hour of the day. */
    static void hourOfDay(int hour) {
        // The offset is the wanted hour minus the current UTC hour: at 09:xx UTC, hour 12 gives
        // +3h (10800000 ms) and hour 0 gives -9h; minutes are untouched, so this holds until the
        // UTC hour turns.
        long utcHour = System.currentTimeMillis() / 3600000 % 24;
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour - utcHour) * 3600000), "test"));
    }

    /**
     * The tests expect a second post to replace the shown notification rather than add one to this
     * list.
     */
    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void offlineNotifyPostsTheNextMessageInTheBackground() throws Exception {
        gameImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // In the background the first offline alarm shows msg[1] under the game's title and logs
        // notify_send to GameAnalytics.
        new AlarmReceiver().onReceive(app, new Intent("offlineNotify"));
        Notification notification = notifications().get(0);
        assertEquals("Idle Rocket", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(AlarmReceiver.msg[1], notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(TestApp.logs("GameAnalytics").contains("notify_send"));

        // Two more alarms still leave a single notification, whose text is now msg[0].
        new AlarmReceiver().onReceive(app, new Intent("offlineNotify"));
        new AlarmReceiver().onReceive(app, new Intent("offlineNotify"));
        assertEquals(1, notifications().size());
        assertEquals(AlarmReceiver.msg[0], notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping it must open MainActivity with from=notify.
        notifications().get(0).contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("notify", tapped.getStringExtra("from"));
    }

    @Test
    public void noNotificationWhileTheGameIsInTheForeground() {
        gameImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        new AlarmReceiver().onReceive(app, new Intent("offlineNotify"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void theHourlyAlarmPostsOnlyAtTwelveAndEighteen() {
        gameImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // Hours next to 12 and 18, and midnight, must post nothing.
        for (int hour : new int[]{11, 13, 17, 19, 0}) {
            hourOfDay(hour);
            new AlarmReceiver().onReceive(app, new Intent("alarmNotify"));
        }
        assertTrue(notifications().isEmpty());
        hourOfDay(12);
        new AlarmReceiver().onReceive(app, new Intent("alarmNotify"));
        assertEquals(1, notifications().size());
        hourOfDay(18);
        new AlarmReceiver().onReceive(app, new Intent("alarmNotify"));
        // After the 18 o'clock alarm the notification shows msg[2].
        assertEquals(AlarmReceiver.msg[2], notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void bootCompletedSchedulesTheHourlyAlarmAgain() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The receiver is enabled and no alarm exists yet, so an alarm found afterwards comes from
        // the boot broadcast.
        NotificationHelper.enableBootReceiver(app);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Robolectric delivers the broadcast on the main looper, so it must be idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals("alarmNotify", shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getAction());
    }

    @Test
    public void theJobServiceRunsItsJobAndStops() {
        // Starts the service with the dispatcher's execute action (flags 0, start id 1) and
        // expects it to have stopped itself.
        MyJobService service = Robolectric.buildService(MyJobService.class, new Intent(JobService.ACTION_EXECUTE))
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

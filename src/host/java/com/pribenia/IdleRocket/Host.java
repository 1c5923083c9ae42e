package com.pribenia.IdleRocket;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric, its host here, and drives it as the Unity game and the device do.
 * The backend stand-in serves stubs/backend/config.json. Each line of standard input is a call of
 * a public MainActivity method ("showAds {...}", "IsReay") or a host event: pause, resume, alarm,
 * boot, tap (the last notification), wait N (seconds pass while the main looper runs).
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer(new File(args.length > 0 ? args[0] : "stubs/backend/config.json"));
        System.setProperty("fy.backend.url", backend.start(0));
        int failures = JUnitCore.runClasses(Host.class).getFailureCount();
        backend.stop();
        System.exit(failures == 0 ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowSystemProperties.override("fy.backend.url", System.getProperty("fy.backend.url"));
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        boolean paused = false;
        Notification shown = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split(" ", 2);
            String argument = words.length > 1 ? words[1] : null;
            switch (words[0]) {
                case "pause":
                    controller.pause();
                    paused = true;
                    break;
                case "resume":
                    controller.resume();
                    paused = false;
                    break;
                case "alarm":
                    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
                    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
                    break;
                case "boot":
                    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                    break;
                case "tap":
                    List<Notification> all = shadowOf(notifications).getAllNotifications();
                    all.get(all.size() - 1).contentIntent.send();
                    if (!paused) {
                        controller.pause();
                    }
                    controller.newIntent(shadowOf(app).getNextStartedActivity()).resume();
                    paused = false;
                    break;
                case "wait":
                    for (int i = 0; i < Integer.parseInt(argument) * 10; i++) {
                        Thread.sleep(100);
                        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                    }
                    break;
                default:
                    Method method = argument == null ? MainActivity.class.getMethod(words[0])
                            : MainActivity.class.getMethod(words[0], String.class);
                    method.invoke(controller.get(), argument == null ? new Object[0] : new Object[]{argument});
            }
            shadowOf(Looper.getMainLooper()).idle();
            List<Notification> all = shadowOf(notifications).getAllNotifications();
            if (!all.isEmpty() && all.get(all.size() - 1) != shown) {
                shown = all.get(all.size() - 1);
                System.out.println("Notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }
}

/*
 * Replays scripted commands from standard input against MainActivity inside one Robolectric test,
 * printing each command and then every new alarm, dialog and notification it caused. main starts
 * the backend server, puts its URL in a JVM system property, runs the run test through JUnit and
 * exits with 1 when any failure was reported. run copies that property into the emulated system
 * properties before it builds the activity. After each command run drains the main looper, so
 * posted work and UI-thread callbacks finish before showChanges compares against what it printed
 * last. The fields remember which alarms, dialogs and which notification were already printed.
 */
package com.pribenia.IdleRocket;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synodex.sdk.ads.FYAdSDK;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric, its host here, and drives it as the Unity game, the device and the
 * player do. The backend stand-in serves stubs/backend/config.json. Each line of standard input is
 * a call of a public MainActivity method ("showAds {...}", "IsReay"), a call of a public FYAdSDK
 * method ("sdk showConsent true"), or a host event: pause, resume, alarm [hour], boot, tap (the
 * last notification), press TEXT (a dialog's button or a view on the screen), click NETWORK,
 * nofill NETWORK, fill NETWORK, wait N (seconds pass while the main looper runs). A line that
 * fails ends the run with status 1 and its trace on standard error.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    /** The ad network stand-ins, each with its static failLoads and clickLastAd. */
    static final Map<String, Class<?>> NETWORKS = Map.of(
            "admob", com.google.android.gms.ads.MobileAds.class,
            "facebook", com.facebook.ads.AudienceNetworkAds.class,
            "unity", com.unity3d.ads.UnityAds.class,
            "applovin", com.applovin.sdk.AppLovinSdk.class,
            "vungle", com.vungle.warren.Vungle.class,
            "ironsource", com.ironsource.mediationsdk.IronSource.class,
            "mopub", com.mopub.common.MoPub.class,
            "tt", com.bytedance.sdk.openadsdk.TTAdSdk.class);

    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    /**
     * Compared by identity, so each alarm object is printed once. The alarm command adds every
     * alarm still scheduled after firing, so those are not printed as new; alarms created later,
     * such as by the boot broadcast, are new objects and are printed.
     */
    final Set<ShadowAlarmManager.ScheduledAlarm> alarmsShown = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Index into ShadowDialog.getShownDialogs(): dialogs at or past this position have not been
     * printed yet.
     */
    int dialogsShown = 0;
    /**
     * The newest notification already printed, compared by reference so the same object is not
     * printed twice.
     */
    Notification shown = null;

    public static void main(String[] args) throws Exception {
        // The first program argument, when given, names the backend config file. The URL that
        // start returns is what the app later reads as fy.backend.url.
        BackendServer backend = new BackendServer(new File(args.length > 0 ? args[0] : "stubs/backend/config.json"));
        System.setProperty("fy.backend.url", backend.start(0));
        // The test runs in this same JVM, so the property set above is visible when run copies it
        // into ShadowSystemProperties.
        List<Failure> failures = JUnitCore.runClasses(Host.class).getFailures();
        for (Failure failure : failures) {
            System.err.print(failure.getTrace());
        }
        backend.stop();
        // Any failure gives status 1. A command that throws ends the test at once, so later input
        // lines are not processed.
        System.exit(failures.isEmpty() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowSystemProperties.override("fy.backend.url", System.getProperty("fy.backend.url"));
        // The activity is taken through create, start, resume and visible before any command, so
        // the first showChanges reports what that startup scheduled or showed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        // Lets tap avoid pausing an activity that is already paused.
        boolean paused = false;
        showChanges();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Blank lines are skipped without an echo; any other line is trimmed, echoed with a "> "
        // prefix and then split once on the first space.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            // "showAds {...}" gives the command "showAds" and the argument "{...}"; "IsReay" gives
            // that word with a null argument.
            String[] words = line.split(" ", 2);
            String argument = words.length > 1 ? words[1] : null;
            switch (words[0]) {
                case "pause":
                    controller.pause();
                    // Pause and resume also set the process importance that alarm handling reads,
                    // so a paused game looks like it is in the background.
                    gameImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
                    paused = true;
                    break;
                case "resume":
                    controller.resume();
                    gameImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                    paused = false;
                    break;
                case "alarm":
                    // Only the earliest scheduled alarm fires. With none scheduled, a note is
                    // printed and nothing else happens.
                    ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
                    if (next == null) {
                        System.out.println("No alarm scheduled");
                        break;
                    }
                    TimeZone timeZone = TimeZone.getDefault();
                    if (argument != null) {
                        // Shifts the default time zone so that local time shows the requested
                        // hour. At 10 UTC, "alarm 18" sets an offset of +8 hours (28,800,000 ms)
                        // and "alarm 3" sets −7 hours. Only whole hours are shifted, so local
                        // minutes stay equal to UTC minutes.
                        long utcHour = System.currentTimeMillis() / 3600000 % 24;
                        TimeZone.setDefault(new SimpleTimeZone((int) ((Integer.parseInt(argument) - utcHour) * 3600000), "host"));
                    }
                    alarms.fireAlarm(next);
                    alarmsShown.addAll(alarms.getScheduledAlarms());
                    // The looper is idled while the shifted zone is still in effect, so work that
                    // the alarm posts also sees the chosen hour. Only then is the zone restored.
                    shadowOf(Looper.getMainLooper()).idle();
                    TimeZone.setDefault(timeZone);
                    break;
                case "boot":
                    // Every scheduled alarm is cancelled first, as after a real reboot, so only
                    // what the boot broadcast schedules is left.
                    for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                        app.getSystemService(AlarmManager.class).cancel(alarm.operation);
                    }
                    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                    break;
                case "tap":
                    StatusBarNotification[] active = notifications.getActiveNotifications();
                    if (active.length == 0) {
                        System.out.println("No notification to tap");
                        break;
                    }
                    // The last entry of the active notifications is taken as the one to tap. Its
                    // content intent is sent, and the notification is removed when auto-cancel is
                    // set, as the system would do.
                    StatusBarNotification tapped = active[active.length - 1];
                    tapped.getNotification().contentIntent.send();
                    if ((tapped.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                        notifications.cancel(tapped.getTag(), tapped.getId());
                    }
                    if (!paused) {
                        controller.pause();
                    }
                    // The activity started by the content intent is delivered to the existing
                    // activity through newIntent while it is paused, then the activity resumes and
                    // is marked foreground.
                    controller.newIntent(shadowOf(app).getNextStartedActivity()).resume();
                    gameImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                    paused = false;
                    break;
                case "press":
                    press(controller.get(), argument);
                    break;
                case "click":
                    // A name missing from NETWORKS makes get return null, and the call then
                    // throws, which ends the run.
                    NETWORKS.get(argument).getMethod("clickLastAd").invoke(null);
                    break;
                case "nofill":
                case "fill":
                    // nofill sets failLoads to true and fill sets it to false, so that network's
                    // later loads fail or succeed.
                    NETWORKS.get(argument).getField("failLoads").setBoolean(null, words[0].equals("nofill"));
                    break;
                case "wait":
                    // For "wait 3" this runs 30 steps. Each step sleeps 100 ms of real time, so
                    // other threads make progress, and moves the looper clock by 100 ms so delayed
                    // main-thread tasks come due.
                    for (int i = 0; i < Integer.parseInt(argument) * 10; i++) {
                        Thread.sleep(100);
                        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                    }
                    break;
                case "sdk":
                    // "sdk showConsent true" calls showConsent on the FYAdSDK instance with the
                    // argument "true".
                    String[] call = argument.split(" ", 2);
                    call(FYAdSDK.getInstance(), call[0], call.length > 1 ? call[1] : null);
                    break;
                default:
                    // Any other first word is taken as the name of a public MainActivity method.
                    call(controller.get(), words[0], argument);
            }
            // Runs whatever the command posted to the main thread before changes are printed.
            shadowOf(Looper.getMainLooper()).idle();
            showChanges();
        }
    }

    /** On a device a paused game is in the background: AlarmReceiver reads the process importance. */
    void gameImportance(int importance) {
        // Replaces the emulated process list with one entry for the app's package at the given
        // importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.pribenia.IdleRocket";
        process.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /**
     * Calls the target's public method of that name whose parameters the arguments fill: split on
     * spaces, the last taking the rest, each converted to its parameter's type.
     */
    static void call(Object target, String name, String arguments) throws Exception {
        // The first public method, in getMethods order, is invoked when its name matches and its
        // parameter count equals the number of words. Overloads with the same count are not told
        // apart. Because the split limit is the parameter count, the last parameter takes the
        // rest: "a b c" with two parameters gives "a" and "b c". With zero parameters only a null
        // argument matches.
        for (Method method : target.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            String[] words = arguments == null ? new String[0] : arguments.split(" ", types.length);
            if (!method.getName().equals(name) || words.length != types.length) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // int and boolean parameters are parsed. A non-number for an int throws, and any
                // text other than "true" in any case gives false. All other parameter types
                // receive the raw String.
                values[i] = types[i] == int.class ? Integer.valueOf(words[i])
                        : types[i] == boolean.class ? Boolean.valueOf(words[i]) : words[i];
            }
            method.invoke(target, values);
            return;
        }
        // No match throws, which ends the run with status 1.
        throw new NoSuchMethodException(target.getClass().getSimpleName() + "." + name);
    }

    /** Presses the shown dialog's button with that text, or clicks the view on the screen that shows it. */
    static void press(MainActivity activity, String text) {
        // Dialogs are searched newest first and dismissed ones are skipped, so the topmost showing
        // dialog wins. The activity's own views are searched only when no showing dialog has a
        // match.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && click(dialogs.get(i).getWindow().getDecorView(), text)) {
                return;
            }
        }
        if (!click(activity.getWindow().getDecorView(), text)) {
            System.out.println("Nothing to press: " + text);
        }
    }

    static boolean click(View view, String text) {
        // A depth-first search for a shown TextView, which includes buttons, whose whole text
        // equals the given text. The click's result is returned, so a match without a click
        // listener returns false and the search goes on to its siblings.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Prints each alarm scheduled, dialog shown and notification posted since the last call. */
    void showChanges() {
        // The interval is printed in whole minutes: an hourly alarm of 3,600,000 ms shows as
        // "every 60 min".
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarmsShown.add(alarm)) {
                System.out.println("Alarm: " + shadowOf(alarm.operation).getSavedIntent().getAction()
                        + " every " + alarm.interval / 60000 + " min");
            }
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Each dialog shown since the last call is printed in order. For an AlertDialog, the
        // message and the label of each visible button follow the title.
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            Dialog dialog = dialogs.get(dialogsShown);
            StringBuilder text = new StringBuilder("Dialog: " + shadowOf(dialog).getTitle());
            if (dialog instanceof AlertDialog) {
                text.append(" | ").append(shadowOf((AlertDialog) dialog).getMessage());
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                    TextView button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE) {
                        text.append(" [").append(button.getText()).append("]");
                    }
                }
            }
            System.out.println(text);
        }
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // Only the newest notification is checked, so two notifications posted between calls
        // produce one printed line.
        if (!all.isEmpty() && all.get(all.size() - 1) != shown) {
            shown = all.get(all.size() - 1);
            System.out.println("Notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}

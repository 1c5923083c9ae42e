/*
 * Stand-in for the AppsFlyer SDK in this project: it sends nothing anywhere, it records the start
 * of tracking and each in-app event, name and values, on standard output and to Logcat (tag
 * "AppsFlyer").
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void startTracking(Application application, String devKey) {
        record("startTracking " + application.getPackageName());
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record(eventName + (eventValues == null ? "" : " " + eventValues));
    }

    private void record(String line) {
        System.out.println("AppsFlyer: " + line);
        Log.i("AppsFlyer", line);
    }
}

/*
 * Stand-in for Firebase Analytics in this project: it sends nothing anywhere, it records each
 * event it is given, name and parameters, on standard output and to Logcat (tag
 * "FirebaseAnalytics") while collection is enabled.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private boolean enabled = true;

    public static class Event {
        public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
        public static final String LEVEL_UP = "level_up";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
    }

    public static class Param {
        public static final String VALUE = "value";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
        public static final String SUCCESS = "success";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * No check on the event name or parameters here; Firebase drops events with invalid or
     * reserved names.
     */
    public void logEvent(String name, Bundle params) {
        if (enabled) {
            String line = name + " " + params;
            System.out.println("FirebaseAnalytics: " + line);
            Log.i("FirebaseAnalytics", line);
        }
    }
}

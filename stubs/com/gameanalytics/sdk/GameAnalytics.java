/*
 * Stand-in for GameAnalytics in this project: it sends nothing anywhere, it records each design
 * event on standard output and to Logcat (tag "GameAnalytics").
 */
package com.gameanalytics.sdk;

import android.util.Log;

public class GameAnalytics {

    public static void addDesignEventWithEventId(String eventId) {
        System.out.println("GameAnalytics: " + eventId);
        Log.i("GameAnalytics", eventId);
    }
}

/*
 * Stand-in for the Facebook SDK's FacebookSdk in this project. Logging behaviours only choose what
 * the real SDK writes to Logcat; the AppEventsLogger stand-in records every event anyway.
 */
package com.facebook;

public class FacebookSdk {

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}

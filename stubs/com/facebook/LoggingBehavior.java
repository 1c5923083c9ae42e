/*
 * Stand-in for the Facebook SDK's LoggingBehavior in this project.
 */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}

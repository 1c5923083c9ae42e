/*
 * Stand-in for AppsFlyer's event names in this project.
 */
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
    public static final String LEVEL_ACHIEVED = "af_level_achieved";
    public static final String TUTORIAL_COMPLETE = "af_tutorial_completion";
}

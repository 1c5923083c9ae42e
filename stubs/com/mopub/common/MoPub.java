/*
 * Stand-in for the MoPub SDK in this project: no network. initializeSdk answers on the main thread;
 * every load of the MoPub stand-ins answers there too, "loaded" unless a test or the start's nofill
 * sets failLoads; clickLastAd lets a test or the start's click command click the last banner loaded
 * or rewarded video shown.
 */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
    /** Set by tests: while true, every load fails with a no-fill error. */
    public static boolean failLoads = false;

    private static Runnable lastShownClick;

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration, final SdkInitializationListener sdkInitializationListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdkInitializationListener.onInitializationFinished();
            }
        });
    }

    /**
     * Not MoPub's: how the stand-ins in com.mopub.mobileads tell this class the click callback of
     * the ad now on screen.
     */
    public static void standInShown(Runnable click) {
        lastShownClick = click;
    }

    /** Test hook: clicks the last banner loaded or rewarded video shown, if any. */
    public static void clickLastAd() {
        if (lastShownClick != null) {
            lastShownClick.run();
        }
    }
}

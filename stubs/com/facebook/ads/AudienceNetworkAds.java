/*
 * Stand-in for Facebook's Audience Network SDK in this project: no network. initialize only marks
 * the SDK initialised; every load of the Audience Network stand-ins answers on the main thread,
 * "loaded" unless a test or the start's nofill sets failLoads; clickLastAd lets a test or the
 * start's click command click the last ad shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
    /** Set by tests: while true, every load fails with AdError.NO_FILL. */
    public static boolean failLoads = false;

    private static boolean initialized = false;
    /** Clicks the last banner, native, interstitial or rewarded ad shown. */
    static Runnable lastShownClick;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    /** Test hook: clicks the last ad shown, if any. */
    public static void clickLastAd() {
        if (lastShownClick != null) {
            lastShownClick.run();
        }
    }

    static void shown(final Ad ad, final AdListener listener) {
        lastShownClick = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            }
        };
    }

    /**
     * Answers a load on the main thread: onLoaded then onAdLoaded, or onError with NO_FILL while
     * failLoads is set.
     */
    static void answerLoad(final Ad ad, final AdListener listener, final Runnable onLoaded) {
        final boolean fail = failLoads;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    if (listener != null) {
                        listener.onError(ad, AdError.NO_FILL);
                    }
                    return;
                }
                onLoaded.run();
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK in this project: no network. Every load of the AdMob
 * stand-ins answers on the main thread, "loaded" unless a test or the start's nofill sets
 * failLoads; clickLastAd lets a test or the start's click command click the last banner, native or
 * interstitial ad shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Set by tests: while true, every load fails with a no-fill error. */
    public static boolean failLoads = false;

    static final int ERROR_CODE_NO_FILL = 3;
    static boolean initialized = false;
    /** Listener of the last ad shown; rewarded ads of this SDK report no clicks and are not kept. */
    static AdListener lastShown;

    public static void initialize(Context context, String applicationCode) {
        initialized = true;
    }

    /** Test hook: clicks the last banner, native or interstitial ad shown, if any. */
    public static void clickLastAd() {
        if (lastShown != null) {
            lastShown.onAdClicked();
        }
    }
}

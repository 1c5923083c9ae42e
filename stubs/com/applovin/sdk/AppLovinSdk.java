/*
 * Stand-in for the AppLovin SDK in this project: no network. Every load of the AppLovin stand-ins
 * answers on the main thread through the ad service, "received" unless a test or the start's nofill
 * sets failLoads; clickLastAd lets a test or the start's click command click the last ad shown.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    /** Set by tests: while true, every load fails with AppLovin's no-fill code, 204. */
    public static boolean failLoads = false;

    private static final int NO_FILL = 204;
    private static AppLovinSdk instance;
    private static boolean initialized = false;

    private final AppLovinAdService adService = new AppLovinAdService() {
        @Override
        public void loadNextAd(final AppLovinAdSize adSize, final AppLovinAdLoadListener listener) {
            final boolean fail = failLoads;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    if (fail) {
                        listener.failedToReceiveAd(NO_FILL);
                    } else {
                        listener.adReceived(new AppLovinAd() {
                            @Override
                            public String toString() {
                                return "AppLovinAd[" + adSize + "]";
                            }
                        });
                    }
                }
            });
        }
    };

    private AppLovinSdk() {
    }

    /**
     * Only sets a flag, unlike AppLovin's, which starts the SDK's initialization.
     */
    public static void initializeSdk(Context context) {
        initialized = true;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    /**
     * Test hook: clicks the last banner or full-screen ad shown, if it has a click listener. The
     * ads are shown by the com.applovin.adview stand-ins, which keep the last one; it is reached
     * by reflection so that no member beyond AppLovin's own is public.
     */
    public static void clickLastAd() {
        try {
            java.lang.reflect.Method click = Class.forName("com.applovin.adview.AppLovinAdView").getDeclaredMethod("clickLastShown");
            click.setAccessible(true);
            click.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for the Vungle SDK in this project: no network, no video. init answers success on the
 * main thread; loadAd answers on the main thread, "loaded" unless a test or the start's nofill sets
 * failLoads; playAd starts and ends the ad (watched to the end) in one runnable on the main thread.
 * The SDK of this era has no click callback: a click shows only as isCTAClicked in onAdEnd, so
 * clickLastAd, called by a test or the start's click command, marks the last ad played, and counts
 * only if called before that ad's runnable has run.
 */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    /** Set by tests: while true, every load fails with a no-serve error. */
    public static boolean failLoads = false;

    private static final int NO_SERVE = 1;
    private static final Set<String> loaded = new HashSet<>();
    /** Click flag of the last ad played, read by its onAdEnd. */
    private static boolean[] lastPlayedClicked;

    /**
     * The appId is ignored here, while the Vungle SDK uses it to identify the app to its service.
     */
    public static void init(String appId, Context context, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public static void loadAd(final String id, final LoadAdCallback callback) {
        final boolean fail = failLoads;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    loaded.remove(id);
                    callback.onError(id, new VungleException(NO_SERVE));
                } else {
                    loaded.add(id);
                    callback.onAdLoad(id);
                }
            }
        });
    }

    public static boolean canPlayAd(String id) {
        return loaded.contains(id);
    }

    public static void playAd(final String id, AdConfig settings, final PlayAdCallback listener) {
        if (!loaded.remove(id)) {
            return;
        }
        final boolean[] clicked = {false};
        lastPlayedClicked = clicked;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdStart(id);
                listener.onAdEnd(id, true, clicked[0]);
            }
        });
    }

    /** Test hook: marks the last ad played as clicked, reported by its onAdEnd if still to come. */
    public static void clickLastAd() {
        if (lastPlayedClicked != null) {
            lastPlayedClicked[0] = true;
        }
    }
}

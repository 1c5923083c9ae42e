/*
 * Stand-in for the Unity Ads SDK in this project: no network, no video. load answers on the main
 * thread, onUnityAdsReady, or onUnityAdsError while a test or the start's nofill sets failLoads;
 * show of a ready placement starts and finishes it (COMPLETED) in one runnable on the main thread,
 * after which the placement needs a new load. clickLastAd lets a test or the start's click command
 * click the last placement shown.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    /** Set by tests: while true, every load fails. */
    public static boolean failLoads = false;

    private static boolean initialized = false;
    private static IUnityAdsListener listener;
    private static final Set<String> readyPlacements = new HashSet<>();
    private static String lastShown;

    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
        INTERNAL_ERROR
    }

    private UnityAds() {
    }

    /**
     * The gameId and testMode arguments are ignored here, while the Unity Ads SDK uses the gameId
     * to identify the game to its ad service.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener, boolean testMode) {
        listener = unityAdsListener;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void load(final String placementId) {
        final boolean fail = failLoads;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    readyPlacements.remove(placementId);
                    if (listener != null) {
                        listener.onUnityAdsError(UnityAdsError.INTERNAL_ERROR, "No fill for placement " + placementId);
                    }
                    return;
                }
                readyPlacements.add(placementId);
                if (listener != null) {
                    listener.onUnityAdsReady(placementId);
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        return readyPlacements.contains(placementId);
    }

    /** A placement that is not ready is not shown, and nothing is called back. */
    public static void show(Activity activity, final String placementId) {
        if (!readyPlacements.remove(placementId)) {
            return;
        }
        lastShown = placementId;
        final IUnityAdsListener shownListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shownListener != null) {
                    shownListener.onUnityAdsStart(placementId);
                    shownListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
            }
        });
    }

    /** Test hook: clicks the last placement shown, if any, for a listener that hears clicks. */
    public static void clickLastAd() {
        if (lastShown != null && listener instanceof IUnityAdsExtendedListener) {
            ((IUnityAdsExtendedListener) listener).onUnityAdsClick(lastShown);
        }
    }
}

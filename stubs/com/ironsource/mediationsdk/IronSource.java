/*
 * Stand-in for the ironSource mediation SDK in this project: no network, no video. The real SDK
 * keeps a rewarded video loaded by itself once init starts the REWARDED_VIDEO unit; here each init
 * call naming REWARDED_VIDEO counts as one load and answers through
 * onRewardedVideoAvailabilityChanged on the main thread, and loadInterstitial answers through
 * onInterstitialAdReady; both fail instead while a test or the start's nofill sets failLoads. A
 * show opens the ad (with its reward for a rewarded video) and closes it in one runnable on the
 * main thread; clickLastAd lets a test or the start's click command click the last ad shown.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    /** Set by tests: while true, every load fails with a no-fill error. */
    public static boolean failLoads = false;

    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    private static final int ERROR_CODE_NO_ADS = 509;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady = false;
    private static boolean rewardedVideoAvailable = false;
    /** Fires the click callback of the last ad shown. */
    private static Runnable lastShownClick;

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        for (AD_UNIT adUnit : adUnits) {
            if (adUnit == AD_UNIT.REWARDED_VIDEO) {
                final boolean fail = failLoads;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        rewardedVideoAvailable = !fail;
                        rewardedVideoListener.onRewardedVideoAvailabilityChanged(!fail);
                    }
                });
            }
        }
    }

    public static void loadInterstitial() {
        final boolean fail = failLoads;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = !fail;
                if (fail) {
                    interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(ERROR_CODE_NO_ADS, "No ads to show"));
                } else {
                    interstitialListener.onInterstitialAdReady();
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial(String placementName) {
        if (!interstitialReady) {
            return;
        }
        interstitialReady = false;
        final InterstitialListener listener = interstitialListener;
        lastShownClick = new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdClicked();
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdOpened();
                listener.onInterstitialAdShowSucceeded();
                listener.onInterstitialAdClosed();
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo(String placementName) {
        if (!rewardedVideoAvailable) {
            return;
        }
        rewardedVideoAvailable = false;
        final RewardedVideoListener listener = rewardedVideoListener;
        final Placement placement = new Placement(placementName);
        lastShownClick = new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdClicked(placement);
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAdStarted();
                listener.onRewardedVideoAdEnded();
                // The reward always comes before onRewardedVideoAdClosed here; the SDK may report
                // it after the close.
                listener.onRewardedVideoAdRewarded(placement);
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    /**
     * This and onResume only log here; the SDK pauses and resumes its ads with the activity.
     */
    public static void onPause(Activity activity) {
        Log.i("IronSource", "onPause " + activity.getLocalClassName());
    }

    public static void onResume(Activity activity) {
        Log.i("IronSource", "onResume " + activity.getLocalClassName());
    }

    /** Test hook: clicks the last interstitial or rewarded video shown, if any. */
    public static void clickLastAd() {
        if (lastShownClick != null) {
            lastShownClick.run();
        }
    }
}

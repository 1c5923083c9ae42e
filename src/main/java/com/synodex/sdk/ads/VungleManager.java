/*
 * Loads and plays Vungle interstitial and rewarded-video ads without holding any ad objects: the
 * Vungle SDK keeps loaded ads by placement id, and each show first asks it with canPlayAd. Each
 * load and show reports a request or shown event to AdTracker right after calling the SDK. The
 * SDK's callbacks later report loaded, clicked and completed events and call the listener stored
 * by initialize. The interstitial placement is fixed in FYAdSDK.vungleInterstitialId, while
 * rewarded placements come from the caller's adId. initialize must run before any load, since
 * every callback calls the listener.
 */
package com.synodex.sdk.ads;

import android.app.Activity;

import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import com.synodex.sdk.ads.model.AdEventReport;
import com.synodex.sdk.ads.util.AdTracker;

/**
 * Wraps the Vungle interstitial and rewarded-video placements behind one process-wide instance and
 * forwards their outcomes to the FYAdSDK listener and AdTracker.
 */
public class VungleManager {
    static VungleManager instance;
    FYAdSDK.AdStateListener listener;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized VungleManager getInstance() {
        if (instance == null)
            instance = new VungleManager();
        return instance;
    }

    public void initialize(final Activity activity, FYAdSDK.AdStateListener listener) {
        this.listener = listener;
        // The init callbacks only log, and no field records the result, so loads are issued
        // whether or not init has finished or succeeded.
        Vungle.init(FYAdSDK.vungleAppId, activity.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                AdLog.d(this, "Vungle initialized");
            }

            @Override
            public void onError(VungleException exception) {
                AdLog.d(this, "Vungle init failed " + exception.getExceptionCode());
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                // An auto-cached placement is only logged; the listener hears of loaded ads only
                // through the load callbacks below.
                AdLog.d(this, "Vungle auto-cached " + placementId);
            }
        });
    }

    public void loadInterstitial(final int index) {
        // The id passed to the callbacks is ignored, since this load always uses the one
        // interstitial placement.
        Vungle.loadAd(FYAdSDK.vungleInterstitialId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.VUNGLE_INTERSTITIAL);
                event.loaded = 1;
                event.index = index;
                AdTracker.report(event);
                listener.onAdLoaded(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.VUNGLE_INTERSTITIAL, "");
            }

            @Override
            public void onError(String id, VungleException exception) {
                // Only the exception's code reaches the listener, as a decimal string; the failure
                // is not reported to AdTracker.
                listener.onAdLoadFailed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.VUNGLE_INTERSTITIAL, String.valueOf(exception.getExceptionCode()), "");
            }
        });
        // Reported right after the request is issued, before any callback.
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.VUNGLE_INTERSTITIAL);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * The adId is the Vungle placement id; FYAdSDK keys the loaded ad by it.
     */
    public void loadRewardVideo(final int index, final String adId) {
        Vungle.loadAd(adId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.VUNGLE_REWARDVIDEO);
                event.loaded = 1;
                event.index = index;
                AdTracker.report(event);
                // adId is returned so that FYAdSDK can match the loaded ad to the slot it asked
                // for.
                listener.onAdLoaded(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.VUNGLE_REWARDVIDEO, adId);
            }

            @Override
            public void onError(String id, VungleException exception) {
                listener.onAdLoadFailed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.VUNGLE_REWARDVIDEO, String.valueOf(exception.getExceptionCode()), adId);
            }
        });
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.VUNGLE_REWARDVIDEO);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * With no playable ad the caller still gets a close callback, tagged NOAD, so its flow can go
     * on.
     */
    public void showInterstitial(final int index) {
        // The SDK's own cache decides whether an ad is ready; this class keeps no loaded flag.
        if (!Vungle.canPlayAd(FYAdSDK.vungleInterstitialId)) {
            listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.NOAD);
            return;
        }
        // FYAdSDK records Vungle as the interstitial platform before play starts.
        FYAdSDK.getInstance().setInterstitialPlatform(FYAdSDK.AdPlatform.VUNGLE_INTERSTITIAL.getValue());
        Vungle.playAd(FYAdSDK.vungleInterstitialId, new AdConfig(), new PlayAdCallback() {
            @Override
            public void onAdStart(String id) {
                listener.onAdShown(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.VUNGLE_INTERSTITIAL, "");
            }

            @Override
            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                // This SDK reports a click only here, once the ad is over.
                if (isCTAClicked) {
                    AdEventReport event = newEvent(FYAdSDK.AdPlatform.VUNGLE_INTERSTITIAL);
                    event.clicked = 1;
                    event.index = index;
                    AdTracker.report(event);
                    listener.onAdClicked(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.VUNGLE_INTERSTITIAL, "");
                }
                // The close always comes last, after any click, so the caller sees the click
                // first.
                listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.VUNGLE_INTERSTITIAL);
            }

            @Override
            public void onError(String id, VungleException exception) {
                // An ad that could not play is closed all the same, so the caller's flow goes on.
                AdLog.d(this, "Vungle play failed " + exception.getExceptionCode());
                listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.VUNGLE_INTERSTITIAL);
            }
        });
        // Counted when play is requested, not at onAdStart, so it is reported even if play then
        // fails.
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.VUNGLE_INTERSTITIAL);
        event.shown = 1;
        event.index = index;
        AdTracker.report(event);
    }

    public void showRewardVideo(final int index, final String adId) {
        // Checks the adId the caller loaded; an id that was never loaded or is already used takes
        // the NOAD path.
        if (!Vungle.canPlayAd(adId)) {
            listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.NOAD);
            return;
        }
        FYAdSDK.getInstance().setRewardPlatform(FYAdSDK.AdPlatform.VUNGLE_REWARDVIDEO.getValue());
        Vungle.playAd(adId, new AdConfig(), new PlayAdCallback() {
            @Override
            public void onAdStart(String id) {
                // The callbacks report the adId the caller passed, not the id the SDK hands them.
                listener.onAdShown(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.VUNGLE_REWARDVIDEO, adId);
            }

            @Override
            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                // The order is fixed: click first, then reward, then close, all from this one
                // callback.
                if (isCTAClicked) {
                    AdEventReport event = newEvent(FYAdSDK.AdPlatform.VUNGLE_REWARDVIDEO);
                    event.clicked = 1;
                    event.index = index;
                    AdTracker.report(event);
                    listener.onAdClicked(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.VUNGLE_REWARDVIDEO, adId);
                }
                // A video watched to the end is the reward; one left early gets none.
                if (completed) {
                    AdEventReport event = newEvent(FYAdSDK.AdPlatform.VUNGLE_REWARDVIDEO);
                    event.completed = 1;
                    event.index = index;
                    AdTracker.report(event);
                    listener.onRewardResult(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.VUNGLE_REWARDVIDEO, 1);
                }
                // A close follows every end, with or without a reward.
                listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.VUNGLE_REWARDVIDEO);
            }

            @Override
            public void onError(String id, VungleException exception) {
                AdLog.d(this, "Vungle play failed " + exception.getExceptionCode());
                // A failed play closes without any reward or completed event.
                listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.VUNGLE_REWARDVIDEO);
            }
        });
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.VUNGLE_REWARDVIDEO);
        event.shown = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * Every Vungle report has platform VUNGLE, adPlatform naming the format and FYAdSDK's current
     * place; callers add one counter and the index.
     */
    private AdEventReport newEvent(FYAdSDK.AdPlatform adPlatform) {
        AdEventReport event = new AdEventReport();
        event.platform = FYAdSDK.AdPlatform.VUNGLE.getValue();
        event.adPlatform = adPlatform.getValue();
        event.placeId = FYAdSDK.getInstance().getAdPlace();
        return event;
    }
}

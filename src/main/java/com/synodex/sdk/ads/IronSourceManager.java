/*
 * Turns load and show requests into ironSource calls and answers them through the SDK's
 * interstitial and rewarded-video callbacks. Each callback reports an AdEventReport to AdTracker
 * and calls the FYAdSDK listener. The load and show methods store an index or adId in fields, and
 * the callbacks read those fields later to tag their events. A rewarded load adds its adId to
 * pendingRewardIds, and the next availability change answers every pending adId and then empties
 * the map.
 */
package com.synodex.sdk.ads;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import com.synodex.sdk.ads.model.AdEventReport;
import com.synodex.sdk.ads.util.AdTracker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wraps the ironSource interstitial and rewarded-video ad units behind one process-wide instance
 * and forwards their outcomes to the FYAdSDK listener and AdTracker.
 */
public class IronSourceManager {
    /**
     * getInstance creates this on its first call, under the class lock.
     */
    static IronSourceManager instance;
    FYAdSDK.AdStateListener listener;

    /**
     * Index of the latest loadInterstitial, read when the ready callback fires; -1 before any
     * load. A second load before the first is ready overwrites it, so the ready event carries the
     * later index.
     */
    int interstitialLoadIndex = -1;
    /**
     * Set only by a showInterstitial that found an ad ready. Only click events read it, so a click
     * is tagged with the show it follows.
     */
    int interstitialShowIndex = -1;

    /**
     * ironSource holds a single rewarded video, whatever the adId: every adId asked for since the
     * last availability change (with its index) is answered by the next one.
     */
    Map<String, Integer> pendingRewardIds = new LinkedHashMap<>();
    /**
     * adId and index of the last rewarded show that found a video available. The opened and
     * clicked callbacks read these, and the rewarded callback reads the index; before any show
     * they are "" and -1.
     */
    String rewardShowId = "";
    int rewardShowIndex = -1;

    /**
     * The synchronized static method locks on the class object, so two first calls on different
     * threads still end with one instance.
     */
    public static synchronized IronSourceManager getInstance() {
        if (instance == null)
            instance = new IronSourceManager();
        return instance;
    }

    /**
     * The listener must be set here before any load call, because every ad callback calls it
     * without a null check. Only the interstitial unit starts here; the rewarded unit starts with
     * the first loadRewardVideo.
     */
    public void initialize(final Activity activity, FYAdSDK.AdStateListener listener) {
        this.listener = listener;
        // Both listeners are set before the IronSource.init call at the end of this method, so
        // that init's callbacks always find a listener in place.
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.IRONSOURCE_INTERSTITIAL);
                event.loaded = 1;
                // Reads the field when the callback fires, not when the load was made.
                event.index = interstitialLoadIndex;
                AdTracker.report(event);
                IronSourceManager.this.listener.onAdLoaded(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.IRONSOURCE_INTERSTITIAL, "");
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                // The SDK's numeric error code is passed on as text; the adId is "" because
                // interstitials here carry none.
                IronSourceManager.this.listener.onAdLoadFailed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.IRONSOURCE_INTERSTITIAL, String.valueOf(error.getErrorCode()), "");
            }

            @Override
            public void onInterstitialAdOpened() {
                IronSourceManager.this.listener.onAdShown(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.IRONSOURCE_INTERSTITIAL, "");
            }

            @Override
            public void onInterstitialAdClosed() {
                IronSourceManager.this.listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.IRONSOURCE_INTERSTITIAL);
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                // An ad that could not show is closed all the same, so the caller's flow goes on.
                AdLog.d(this, "ironSource interstitial show failed " + error.getErrorMessage());
                IronSourceManager.this.listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.IRONSOURCE_INTERSTITIAL);
            }

            @Override
            public void onInterstitialAdClicked() {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.IRONSOURCE_INTERSTITIAL);
                event.clicked = 1;
                event.index = interstitialShowIndex;
                AdTracker.report(event);
                IronSourceManager.this.listener.onAdClicked(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.IRONSOURCE_INTERSTITIAL, "");
            }
        });
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                // Uses the adId of the last successful showRewardVideo, or "" if no show has run
                // yet.
                IronSourceManager.this.listener.onAdShown(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.IRONSOURCE_REWARDVIDEO, rewardShowId);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                IronSourceManager.this.listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.IRONSOURCE_REWARDVIDEO);
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                // The answer goes to the adIds asked for so far; a change nobody asked for (the
                // SDK reloading by itself) is left for the next loadRewardVideo.
                Map<String, Integer> answered = new LinkedHashMap<>(pendingRewardIds);
                pendingRewardIds.clear();
                for (Map.Entry<String, Integer> entry : answered.entrySet()) {
                    if (available) {
                        AdEventReport event = newEvent(FYAdSDK.AdPlatform.IRONSOURCE_REWARDVIDEO);
                        event.loaded = 1;
                        event.index = entry.getValue();
                        AdTracker.report(event);
                        IronSourceManager.this.listener.onAdLoaded(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.IRONSOURCE_REWARDVIDEO, entry.getKey());
                    } else {
                        // The availability callback has no error code, so a fixed reason string is
                        // passed instead.
                        IronSourceManager.this.listener.onAdLoadFailed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.IRONSOURCE_REWARDVIDEO, "unavailable", entry.getKey());
                    }
                }
            }

            @Override
            public void onRewardedVideoAdStarted() {
            }

            @Override
            public void onRewardedVideoAdEnded() {
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // The placement is only logged: the reward goes to the current show's index, and
                // the amount passed is always 1.
                AdLog.d(this, "ironSource reward for placement " + placement.getPlacementName());
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.IRONSOURCE_REWARDVIDEO);
                event.completed = 1;
                event.index = rewardShowIndex;
                AdTracker.report(event);
                IronSourceManager.this.listener.onRewardResult(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.IRONSOURCE_REWARDVIDEO, 1);
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                AdLog.d(this, "ironSource rewarded show failed " + error.getErrorMessage());
                // Treated like the interstitial case: a failed show still ends with a close so the
                // caller's flow goes on.
                IronSourceManager.this.listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.IRONSOURCE_REWARDVIDEO);
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.IRONSOURCE_REWARDVIDEO);
                event.clicked = 1;
                event.index = rewardShowIndex;
                AdTracker.report(event);
                IronSourceManager.this.listener.onAdClicked(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.IRONSOURCE_REWARDVIDEO, rewardShowId);
            }
        });
        // Starts the interstitial unit only, with the app key held by FYAdSDK.
        IronSource.init(activity, FYAdSDK.ironSourceAppKey, IronSource.AD_UNIT.INTERSTITIAL);
    }

    public void loadInterstitial(int index) {
        // Stored before the SDK load call, so a ready callback that comes back quickly already
        // sees this index.
        interstitialLoadIndex = index;
        IronSource.loadInterstitial();
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.IRONSOURCE_INTERSTITIAL);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * Starting the rewarded unit is its load: the SDK answers through
     * onRewardedVideoAvailabilityChanged and from then on keeps a video loaded by itself.
     */
    public void loadRewardVideo(int index, String adId) {
        // Asking again for an adId that is still pending replaces its index but keeps its first
        // place in the answer order.
        pendingRewardIds.put(adId, index);
        // Runs on every rewarded load. It uses FYAdSDK's current activity, not the one given to
        // initialize.
        IronSource.init(FYAdSDK.getInstance().getActivity(), FYAdSDK.ironSourceAppKey, IronSource.AD_UNIT.REWARDED_VIDEO);
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.IRONSOURCE_REWARDVIDEO);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * With no ready ad the caller still gets a close callback, tagged NOAD, so its flow can go on.
     */
    public void showInterstitial(int index) {
        if (!IronSource.isInterstitialReady()) {
            listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.NOAD);
            return;
        }
        // Stored only after the readiness check, so a failed attempt leaves the earlier click
        // index in place.
        interstitialShowIndex = index;
        FYAdSDK.getInstance().setInterstitialPlatform(FYAdSDK.AdPlatform.IRONSOURCE_INTERSTITIAL.getValue());
        // The show event below is reported as soon as the show is asked for, so it counts attempts
        // that may later end in onInterstitialAdShowFailed.
        IronSource.showInterstitial(FYAdSDK.ironSourceInterstitialId);
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.IRONSOURCE_INTERSTITIAL);
        event.shown = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * The adId is shown as the ironSource placement name.
     */
    public void showRewardVideo(int index, String adId) {
        if (!IronSource.isRewardedVideoAvailable()) {
            listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.NOAD);
            return;
        }
        // Set before the show call so that the opened and clicked callbacks for this video read
        // its own adId and index.
        rewardShowId = adId;
        rewardShowIndex = index;
        FYAdSDK.getInstance().setRewardPlatform(FYAdSDK.AdPlatform.IRONSOURCE_REWARDVIDEO.getValue());
        IronSource.showRewardedVideo(adId);
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.IRONSOURCE_REWARDVIDEO);
        event.shown = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * Passes the activity pause on to ironSource; resume below does the same for resume.
     */
    public void pause(Activity activity) {
        IronSource.onPause(activity);
    }

    public void resume(Activity activity) {
        IronSource.onResume(activity);
    }

    /**
     * Every event gets IRONSOURCE as its network and the given unit as adPlatform. The ad place is
     * read from FYAdSDK each time an event is made, not when the request started.
     */
    private AdEventReport newEvent(FYAdSDK.AdPlatform adPlatform) {
        AdEventReport event = new AdEventReport();
        event.platform = FYAdSDK.AdPlatform.IRONSOURCE.getValue();
        event.adPlatform = adPlatform.getValue();
        event.placeId = FYAdSDK.getInstance().getAdPlace();
        return event;
    }
}

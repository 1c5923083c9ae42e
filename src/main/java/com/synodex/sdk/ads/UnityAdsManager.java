package com.synodex.sdk.ads;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsExtendedListener;
import com.unity3d.ads.UnityAds;

import com.synodex.sdk.ads.model.AdEventReport;
import com.synodex.sdk.ads.util.AdTracker;

import java.util.HashSet;
import java.util.Set;

/**
 * Wraps the Unity Ads video placement (served as an interstitial) and rewarded-video placement
 * behind one process-wide instance and forwards their outcomes to the FYAdSDK listener and
 * AdTracker. Unity placements are loaded without an ad id, so every report carries adId "".
 */
public class UnityAdsManager {
    /**
     * isRewarded matches only REWARDED_PLACEMENT, so any other placement id is treated as the
     * interstitial video.
     */
    static final String VIDEO_PLACEMENT = "video";
    static final String REWARDED_PLACEMENT = "rewardedVideo";

    static UnityAdsManager instance;
    FYAdSDK.AdStateListener listener;

    /**
     * Placements asked for and not answered yet: Unity reports a failed load without saying which
     * placement it was for, so an error fails all of them.
     */
    Set<String> pendingPlacements = new HashSet<>();
    /**
     * Placements asked for at least once; after a show both are reloaded, because FYAdSDK treats
     * the two as one ad and drops both when either is shown.
     */
    Set<String> requestedPlacements = new HashSet<>();
    int showIndex = -1;

    public static synchronized UnityAdsManager getInstance() {
        if (instance == null)
            instance = new UnityAdsManager();
        return instance;
    }

    /**
     * The listener must be set here before any load call, because every ad callback calls it
     * without a null check.
     */
    public void initialize(final Activity activity, FYAdSDK.AdStateListener listener) {
        this.listener = listener;
        // Unity is initialized once per process. A later call still replaces the listener.
        if (!UnityAds.isInitialized()) {
            UnityAds.initialize(activity, FYAdSDK.unityGameId, unityListener, FYAdSDK.TEST_MODE);
        }
    }

    boolean isRewarded(String placementId) {
        return REWARDED_PLACEMENT.equals(placementId);
    }

    FYAdSDK.AdType typeOf(String placementId) {
        return isRewarded(placementId) ? FYAdSDK.AdType.REWARDVIDEO : FYAdSDK.AdType.INTERSTITIAL;
    }

    FYAdSDK.AdPlatform platformOf(String placementId) {
        return isRewarded(placementId) ? FYAdSDK.AdPlatform.UNITYADS_REWARDVIDEO : FYAdSDK.AdPlatform.UNITYADS_VIDEO;
    }

    AdEventReport newEvent(String placementId) {
        AdEventReport event = new AdEventReport();
        event.platform = FYAdSDK.AdPlatform.UNITYADS.getValue();
        event.adPlatform = platformOf(placementId).getValue();
        event.placeId = FYAdSDK.getInstance().getAdPlace();
        return event;
    }

    IUnityAdsExtendedListener unityListener = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsReady(String placementId) {
            // An answered placement leaves the pending set, so a later error does not also fail
            // it.
            pendingPlacements.remove(placementId);
            AdEventReport event = newEvent(placementId);
            event.loaded = 1;
            AdTracker.report(event);
            listener.onAdLoaded(typeOf(placementId), platformOf(placementId), "");
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            listener.onAdShown(typeOf(placementId), platformOf(placementId), "");
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            // Only a rewarded video watched to the end earns the reward; a skipped one or one that
            // failed to play closes without it.
            if (isRewarded(placementId) && result == UnityAds.FinishState.COMPLETED) {
                AdEventReport event = newEvent(placementId);
                event.completed = 1;
                event.index = showIndex;
                AdTracker.report(event);
                listener.onRewardResult(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.UNITYADS_REWARDVIDEO, 1);
            }
            listener.onAdClosed(typeOf(placementId), platformOf(placementId));
            // loadAd writes to requestedPlacements, so the loop walks a copy. Reloads carry index
            // -1.
            for (String placement : new HashSet<>(requestedPlacements)) {
                loadAd(isRewarded(placement) ? 1 : 0, -1);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            AdLog.d(this, "UnityAds error " + error + " " + message);
            // The set is cleared right after this loop, so the loop walks a copy.
            for (String placement : new HashSet<>(pendingPlacements)) {
                listener.onAdLoadFailed(typeOf(placement), platformOf(placement), error + " " + message, "");
            }
            pendingPlacements.clear();
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            AdEventReport event = newEvent(placementId);
            event.clicked = 1;
            AdTracker.report(event);
            listener.onAdClicked(typeOf(placementId), platformOf(placementId), "");
        }
    };

    /**
     * type 0 loads the video placement served as an interstitial, type 1 the rewarded-video
     * placement.
     */
    public void loadAd(int type, int index) {
        // Any type other than 1 loads the video placement.
        String placementId = type == 1 ? REWARDED_PLACEMENT : VIDEO_PLACEMENT;
        requestedPlacements.add(placementId);
        pendingPlacements.add(placementId);
        UnityAds.load(placementId);
        AdEventReport event = newEvent(placementId);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * With no ready placement the caller still gets a close callback, tagged NOAD, so its flow can
     * go on.
     */
    public void showInterstitial(int index) {
        show(VIDEO_PLACEMENT, index);
    }

    public void showRewardVideo(int index) {
        show(REWARDED_PLACEMENT, index);
    }

    void show(String placementId, int index) {
        // A placement that is not ready, including one never loaded, gets the NOAD close.
        if (!UnityAds.isReady(placementId)) {
            listener.onAdClosed(typeOf(placementId), FYAdSDK.AdPlatform.NOAD);
            return;
        }
        if (isRewarded(placementId)) {
            FYAdSDK.getInstance().setRewardPlatform(FYAdSDK.AdPlatform.UNITYADS_REWARDVIDEO.getValue());
        } else {
            FYAdSDK.getInstance().setInterstitialPlatform(FYAdSDK.AdPlatform.UNITYADS_VIDEO.getValue());
        }
        // Only the reward event reads showIndex. Unity clicks carry no index.
        showIndex = index;
        UnityAds.show(FYAdSDK.getInstance().getActivity(), placementId);
        AdEventReport event = newEvent(placementId);
        event.shown = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * FYAdSDK calls this when it starts over after a long pause, having forgotten every loaded ad;
     * loads still unanswered are forgotten here too, and its next checks load the placements again.
     */
    public void resume() {
        // requestedPlacements is kept, so the next finished show still reloads every placement
        // asked for before.
        pendingPlacements.clear();
    }
}

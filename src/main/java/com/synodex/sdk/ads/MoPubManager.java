package com.synodex.sdk.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;

import com.synodex.sdk.ads.model.AdEventReport;
import com.synodex.sdk.ads.util.AdTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Wraps the MoPub banner, interstitial and rewarded-video flows behind one process-wide instance
 * and forwards their outcomes to the FYAdSDK listener and AdTracker. The banner uses ad unit
 * FYAdSDK.placeholderId1, the interstitial placeholderId2, rewarded videos their adId.
 */
public class MoPubManager {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    static MoPubManager instance;
    FYAdSDK.AdStateListener listener;
    MoPubView bannerView;
    /**
     * -1 when the banner was shown automatically after a refresh; clicks report whichever show
     * came last.
     */
    int bannerShowIndex = -1;
    /**
     * Only the most recent interstitial is kept; each load destroys the one before it.
     */
    MoPubInterstitial interstitial;

    /**
     * Index of the last load per rewarded ad unit, and of the rewarded show under way.
     */
    Map<String, Integer> rewardLoadIndexes = new HashMap<>();
    /**
     * Set only by showRewardVideo, so click and completion events of every ad unit report the last
     * show's index.
     */
    int rewardShowIndex = -1;

    public static synchronized MoPubManager getInstance() {
        if (instance == null)
            instance = new MoPubManager();
        return instance;
    }

    /**
     * The listener must be set here before any load call, because every ad callback calls it
     * without a null check. MoPub starts on the UI thread only.
     */
    public void initialize(final Activity activity, FYAdSDK.AdStateListener listener) {
        this.listener = listener;
        // The listener field is set at once, but the MoPub setup below happens only when the UI
        // thread runs this runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK is configured with the banner ad unit, placeholderId1.
                MoPub.initializeSdk(activity, new SdkConfiguration.Builder(FYAdSDK.placeholderId1).build(), new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        AdLog.d(this, "MoPub initialized");
                    }
                });
                // Set once: MoPub has one listener for the rewarded videos of every ad unit.
                MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
                    @Override
                    public void onRewardedVideoLoadSuccess(String adUnitId) {
                        AdEventReport event = newEvent(FYAdSDK.AdPlatform.MOPUB_REWARDVIDEO);
                        event.loaded = 1;
                        // -1 when this ad unit has no recorded load, such as a load MoPub started
                        // by itself.
                        event.index = loadIndexOf(adUnitId);
                        AdTracker.report(event);
                        MoPubManager.this.listener.onAdLoaded(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.MOPUB_REWARDVIDEO, adUnitId);
                    }

                    @Override
                    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                        MoPubManager.this.listener.onAdLoadFailed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.MOPUB_REWARDVIDEO, String.valueOf(errorCode), adUnitId);
                    }

                    @Override
                    public void onRewardedVideoStarted(String adUnitId) {
                        MoPubManager.this.listener.onAdShown(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.MOPUB_REWARDVIDEO, adUnitId);
                    }

                    @Override
                    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                        // A video that could not play is closed all the same, so the caller's flow
                        // goes on.
                        AdLog.d(this, "MoPub rewarded playback error " + errorCode);
                        MoPubManager.this.listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.MOPUB_REWARDVIDEO);
                    }

                    @Override
                    public void onRewardedVideoClicked(String adUnitId) {
                        AdEventReport event = newEvent(FYAdSDK.AdPlatform.MOPUB_REWARDVIDEO);
                        event.clicked = 1;
                        event.index = rewardShowIndex;
                        AdTracker.report(event);
                        MoPubManager.this.listener.onAdClicked(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.MOPUB_REWARDVIDEO, adUnitId);
                    }

                    @Override
                    public void onRewardedVideoClosed(String adUnitId) {
                        MoPubManager.this.listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.MOPUB_REWARDVIDEO);
                    }

                    @Override
                    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                        // An unsuccessful reward reports nothing and sends no onRewardResult; the
                        // close still arrives through onRewardedVideoClosed.
                        if (!reward.isSuccessful())
                            return;
                        AdEventReport event = newEvent(FYAdSDK.AdPlatform.MOPUB_REWARDVIDEO);
                        event.completed = 1;
                        event.index = rewardShowIndex;
                        AdTracker.report(event);
                        // The reward amount is always 1; the ad unit set and the MoPub reward
                        // value are not passed on.
                        MoPubManager.this.listener.onRewardResult(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.MOPUB_REWARDVIDEO, 1);
                    }
                });
            }
        });
    }

    /**
     * Builds the banner view on first use and asks it for a new ad; MoPub then refreshes it by
     * itself, each refresh arriving as another load.
     */
    public void loadBanner(final int index) {
        // The view and its listener are made only once, so later loadBanner calls reuse both and
        // only ask for a new ad.
        if (bannerView == null) {
            bannerView = new MoPubView(FYAdSDK.getInstance().getActivity());
            bannerView.setAdUnitId(FYAdSDK.placeholderId1);
            bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    AdEventReport event = newEvent(FYAdSDK.AdPlatform.MOPUB_BANNER);
                    event.loaded = 1;
                    // No index is set, because automatic refreshes arrive without a loadBanner
                    // request to match.
                    AdTracker.report(event);
                    // The new banner is shown automatically only when the SDK currently has this
                    // platform selected for banners; otherwise it is just reported as loaded.
                    if (FYAdSDK.getInstance().getBannerPlatform() == FYAdSDK.AdPlatform.MOPUB_BANNER.getValue()) {
                        // -1 because no caller asked for this show; it also resets
                        // bannerShowIndex, so later clicks report -1.
                        showBanner(-1);
                    }
                    // When this callback runs on the UI thread, runOnUiThread in showBanner runs
                    // at once, so onAdShown reaches the listener before onAdLoaded.
                    listener.onAdLoaded(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.MOPUB_BANNER, "");
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    listener.onAdLoadFailed(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.MOPUB_BANNER, String.valueOf(errorCode), "");
                }

                @Override
                public void onBannerClicked(MoPubView banner) {
                    AdEventReport event = newEvent(FYAdSDK.AdPlatform.MOPUB_BANNER);
                    event.clicked = 1;
                    event.index = bannerShowIndex;
                    AdTracker.report(event);
                    listener.onAdClicked(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.MOPUB_BANNER, "");
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {
                    AdLog.log(this, "MoPub banner expanded");
                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {
                    AdLog.log(this, "MoPub banner collapsed");
                }
            });
        }
        // Asks for a new ad on every call, even when a banner is already on screen.
        bannerView.loadAd();
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.MOPUB_BANNER);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * Does nothing without a banner view or while the SDK has banners marked as not visible.
     */
    public void showBanner(final int index) {
        // bannerVisible is read on the calling thread, before the UI work is posted.
        if (bannerView == null || !FYAdSDK.getInstance().bannerVisible)
            return;
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // addContentView rejects a view that already has a parent, so it is detached first.
                ViewGroup group = (ViewGroup) bannerView.getParent();
                if (group != null) {
                    group.removeView(bannerView);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Gravity comes from FYAdSDK, so the banner is pinned where the SDK's banner
                // position says, across the full width.
                params.gravity = FYAdSDK.getInstance().getBannerPosition();
                FYAdSDK.getInstance().getActivity().addContentView(bannerView, params);
                // Marking MoPub as the banner platform is what lets later refreshes show
                // themselves in onBannerLoaded.
                FYAdSDK.getInstance().setBannerPlatform(FYAdSDK.AdPlatform.MOPUB_BANNER.getValue());
                bannerShowIndex = index;
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.MOPUB_BANNER);
                event.shown = 1;
                event.index = index;
                AdTracker.report(event);
                listener.onAdShown(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.MOPUB_BANNER, "");
            }
        });
    }

    /**
     * Keeps the banner view, so a later showBanner can put it back without a new request.
     */
    public void hideBanner() {
        if (bannerView == null)
            return;
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup group = (ViewGroup) bannerView.getParent();
                // onAdClosed is sent only when the banner was attached, so hiding an already
                // hidden banner sends no callback.
                if (group != null) {
                    group.removeView(bannerView);
                    AdLog.log(this, "MoPub remove banner " + bannerView);
                    listener.onAdClosed(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.MOPUB_BANNER);
                }
            }
        });
    }

    /**
     * Loads and reports an interstitial; FYAdSDK never shows a MoPub interstitial, so the show
     * callbacks below never fire.
     */
    public void loadInterstitial(final int index) {
        // The previous interstitial is destroyed before being replaced, so its listener cannot
        // report a load for an object no longer kept.
        if (interstitial != null)
            interstitial.destroy();
        interstitial = new MoPubInterstitial(FYAdSDK.getInstance().getActivity(), FYAdSDK.placeholderId2);
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial ad) {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.MOPUB_INTERSTITIAL);
                event.loaded = 1;
                // The index is captured from this call, so each interstitial reports the index of
                // its own load.
                event.index = index;
                AdTracker.report(event);
                listener.onAdLoaded(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.MOPUB_INTERSTITIAL, "");
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial ad, MoPubErrorCode errorCode) {
                listener.onAdLoadFailed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.MOPUB_INTERSTITIAL, String.valueOf(errorCode), "");
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial ad) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial ad) {
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial ad) {
            }
        });
        interstitial.load();
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.MOPUB_INTERSTITIAL);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * The adId is the MoPub rewarded ad unit id; FYAdSDK keys the loaded ad by it.
     */
    public void loadRewardVideo(int index, String adId) {
        // Only the last load's index is kept per ad unit; a success for an earlier load of the
        // same unit reports the later index.
        rewardLoadIndexes.put(adId, index);
        MoPubRewardedVideos.loadRewardedVideo(adId);
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.MOPUB_REWARDVIDEO);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * With no loaded video the caller still gets a close callback, tagged NOAD, so its flow can go
     * on.
     */
    public void showRewardVideo(int index, String adId) {
        // Availability is checked for this ad unit only; a video loaded under another adId does
        // not count.
        if (!MoPubRewardedVideos.hasRewardedVideo(adId)) {
            listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.NOAD);
            return;
        }
        // Set before the show, because the click and completion callbacks read it.
        rewardShowIndex = index;
        FYAdSDK.getInstance().setRewardPlatform(FYAdSDK.AdPlatform.MOPUB_REWARDVIDEO.getValue());
        MoPubRewardedVideos.showRewardedVideo(adId);
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.MOPUB_REWARDVIDEO);
        event.shown = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * Called when FYAdSDK starts its ads over after a long pause: the interstitial it no longer
     * counts as loaded is dropped. The banner view is kept (FYAdSDK has hidden it already).
     */
    public void resume() {
        // Set to null after destroy, so a later loadInterstitial does not destroy it a second
        // time.
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }

    int loadIndexOf(String adUnitId) {
        Integer index = rewardLoadIndexes.get(adUnitId);
        return index == null ? -1 : index;
    }

    /**
     * platform is always MOPUB and adPlatform names the format. placeId is the ad place current
     * when the event is built.
     */
    private AdEventReport newEvent(FYAdSDK.AdPlatform adPlatform) {
        AdEventReport event = new AdEventReport();
        event.platform = FYAdSDK.AdPlatform.MOPUB.getValue();
        event.adPlatform = adPlatform.getValue();
        event.placeId = FYAdSDK.getInstance().getAdPlace();
        return event;
    }
}

/*
 * Loads and shows TT SDK banner, express interstitial, full-screen video and rewarded-video ads
 * through one shared adNative, and keeps the ready ads in its fields: one banner, one
 * interstitial, one full-screen video, and one rewarded video per code id. Each load method hands
 * a request to the SDK and then reports a request event to AdTracker. Later SDK callbacks report
 * loaded, clicked or completed events and call the listener stored by initialize. The
 * interstitial, full-screen and rewarded show methods take the stored ad out of its field before
 * showing it, and resume empties every slot. initialize must run before any load, and FYAdSDK must
 * already hold an activity when adNative is first built.
 */
package com.synodex.sdk.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import com.synodex.sdk.ads.model.AdEventReport;
import com.synodex.sdk.ads.util.AdTracker;
import com.synodex.sdk.ads.util.AdUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps Pangle's TT express banner, express interstitial, full-screen video and rewarded-video
 * flows behind one process-wide instance and forwards their outcomes to the FYAdSDK listener and
 * AdTracker.
 */
public class TtSdkManager {
    /**
     * Created by the first getInstance call; the lock in getInstance guards only this creation,
     * not the fields below.
     */
    static TtSdkManager instance;
    FYAdSDK.AdStateListener listener;
    /**
     * Built once by adNative() and reused for every load, so it stays tied to the activity FYAdSDK
     * held on that first call.
     */
    TTAdNative adNative;

    /**
     * Holds the rendered banner's view; it is this container that goes on screen, so a new banner
     * replaces the old one in place.
     */
    FrameLayout bannerContainer;
    TTNativeExpressAd bannerAd;
    /**
     * Index given to the last showBanner call, -1 before any show or when the banner was shown
     * straight after rendering; banner click events carry this value, not the load index.
     */
    int bannerShowIndex = -1;

    /**
     * Rendered interstitial waiting to be shown; showInterstitial takes it out, and a newer render
     * replaces and destroys it.
     */
    TTNativeExpressAd interstitialAd;
    /**
     * Index given to the last showInterstitial call; the interstitial's click events report it.
     */
    int interstitialShowIndex = -1;
    /**
     * Set as soon as the SDK delivers an ad, without waiting for onFullScreenVideoCached, and
     * cleared by showFullscreenInterstitial or resume.
     */
    TTFullScreenVideoAd fullScreenAd;

    /**
     * One loaded rewarded video per code id; loading the same id again replaces the earlier entry.
     */
    Map<String, TTRewardVideoAd> rewardedAds = new HashMap<>();

    /**
     * Synchronized so that two threads calling this first cannot each create an instance.
     */
    public static synchronized TtSdkManager getInstance() {
        if (instance == null)
            instance = new TtSdkManager();
        return instance;
    }

    /**
     * The listener must be set here before any load call, because every ad callback calls it
     * without a null check. The SDK starts on the UI thread only.
     */
    public void initialize(final Activity activity, FYAdSDK.AdStateListener listener) {
        this.listener = listener;
        // The listener is stored at once, but SDK init is posted to the UI thread, so it may not
        // have run yet when this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The app's label from its manifest is passed to the SDK as the app name.
                String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
                TTAdSdk.init(activity.getApplicationContext(), new TTAdConfig.Builder()
                        .appId(FYAdSDK.ttsdkAppId)
                        .appName(appName)
                        .build());
            }
        });
    }

    /**
     * Takes the activity FYAdSDK holds at the first call; later calls return the same object even
     * after that activity changes.
     */
    TTAdNative adNative() {
        if (adNative == null)
            adNative = TTAdSdk.getAdManager().createAdNative(FYAdSDK.getInstance().getActivity());
        return adNative;
    }

    /**
     * Asks for an express banner as wide as the screen and as high as FYAdSDK's banner size; the
     * banner counts as loaded once it has rendered.
     */
    public void loadBanner(final int index) {
        Activity activity = FYAdSDK.getInstance().getActivity();
        // The container is made once with the current activity and kept across loads, so every
        // banner goes into the same view.
        if (bannerContainer == null)
            bannerContainer = new FrameLayout(activity);
        // setAdCount(1) asks for a single ad, which fits the callback below using only the list's
        // first entry; the accepted size is the full screen width by FYAdSDK's banner height, both
        // passed through AdUtils.px2dip.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(FYAdSDK.ttsdkBannerId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(AdUtils.px2dip(activity, activity.getResources().getDisplayMetrics().widthPixels),
                        AdUtils.px2dip(activity, FYAdSDK.getInstance().getBannerHeightPx()))
                .build();
        adNative().loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load failures go only to the listener, not to AdTracker; the text joins the
                // SDK's code and message with a space, and the last argument is the ad id, which
                // banners don't have.
                listener.onAdLoadFailed(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.TTSDK_BANNER, code + " " + message, "");
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list counts as a failed load with the text "no ad".
                if (ads == null || ads.isEmpty()) {
                    listener.onAdLoadFailed(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.TTSDK_BANNER, "no ad", "");
                    return;
                }
                // The ad is not kept in any field until it renders, so a render failure leaves the
                // banner currently held in bannerAd untouched.
                final TTNativeExpressAd ad = ads.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_BANNER);
                        event.clicked = 1;
                        // A click follows a show, so it takes the index from that show rather than
                        // the load's index.
                        event.index = bannerShowIndex;
                        AdTracker.report(event);
                        listener.onAdClicked(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.TTSDK_BANNER, "");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // Only logged; the shown event and onAdShown come from showBanner instead.
                        AdLog.log(this, "TT banner on screen");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // Only this new ad is destroyed, and the caller sees a load failure just
                        // as for an SDK error.
                        ad.destroy();
                        listener.onAdLoadFailed(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.TTSDK_BANNER, code + " " + msg, "");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The banner being replaced is destroyed, but not when this same ad
                        // renders a second time, since that would destroy the ad about to be kept.
                        if (bannerAd != null && bannerAd != ad)
                            bannerAd.destroy();
                        bannerAd = ad;
                        // Swapping the view inside the container means a container already on
                        // screen shows the new banner at once, with no new addContentView.
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(view);
                        AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_BANNER);
                        event.loaded = 1;
                        event.index = index;
                        AdTracker.report(event);
                        // Shown straight away only while FYAdSDK records the TT banner as its
                        // current banner platform; -1 marks a show with no caller index, and the
                        // show is posted to the UI thread before onAdLoaded is called.
                        if (FYAdSDK.getInstance().getBannerPlatform() == FYAdSDK.AdPlatform.TTSDK_BANNER.getValue()) {
                            showBanner(-1);
                        }
                        listener.onAdLoaded(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.TTSDK_BANNER, "");
                    }
                });
                // Rendering ends in onRenderSuccess or onRenderFail above; until one of them runs,
                // the ad counts as neither loaded nor failed.
                ad.render();
            }
        });
        // Reported at once after the request is issued, whatever the later outcome.
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_BANNER);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * Does nothing without a rendered banner or while the SDK has banners marked as not visible.
     */
    public void showBanner(final int index) {
        if (bannerAd == null || !FYAdSDK.getInstance().bannerVisible)
            return;
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // addContentView rejects a view that already has a parent, so it is detached first.
                ViewGroup group = (ViewGroup) bannerContainer.getParent();
                if (group != null) {
                    group.removeView(bannerContainer);
                }
                // Full width and content height, placed by the gravity FYAdSDK returns from
                // getBannerPosition.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = FYAdSDK.getInstance().getBannerPosition();
                FYAdSDK.getInstance().getActivity().addContentView(bannerContainer, params);
                // Recording TT as the banner platform makes each later loadBanner render show
                // itself at once.
                FYAdSDK.getInstance().setBannerPlatform(FYAdSDK.AdPlatform.TTSDK_BANNER.getValue());
                // Kept so that later click events report the index of this show.
                bannerShowIndex = index;
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_BANNER);
                event.shown = 1;
                event.index = index;
                AdTracker.report(event);
                listener.onAdShown(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.TTSDK_BANNER, "");
            }
        });
    }

    /**
     * Asks for an express interstitial; it counts as loaded once it has rendered.
     */
    public void loadInterstitial(final int index) {
        // A single ad at a fixed 300 by 300 express size, whatever the screen size.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(FYAdSDK.ttsdkInterstitialId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 300)
                .build();
        adNative().loadInteractionExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onAdLoadFailed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.TTSDK_INTERSTITIAL, code + " " + message, "");
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    listener.onAdLoadFailed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.TTSDK_INTERSTITIAL, "no ad", "");
                    return;
                }
                final TTNativeExpressAd ad = ads.get(0);
                // The interstitial listener adds onAdDismiss to the banner's callbacks, and that
                // is where the shown ad is released.
                ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        // showInterstitial has already cleared interstitialAd, so only this ad
                        // object is destroyed here.
                        ad.destroy();
                        listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.TTSDK_INTERSTITIAL);
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_INTERSTITIAL);
                        event.clicked = 1;
                        event.index = interstitialShowIndex;
                        AdTracker.report(event);
                        listener.onAdClicked(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.TTSDK_INTERSTITIAL, "");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // The SDK's own show callback drives onAdShown here, while the shown event
                        // for AdTracker comes from showInterstitial.
                        listener.onAdShown(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.TTSDK_INTERSTITIAL, "");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        ad.destroy();
                        listener.onAdLoadFailed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.TTSDK_INTERSTITIAL, code + " " + msg, "");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The same replace-and-destroy rule as the banner: an older unshown
                        // interstitial is destroyed, unless the same ad renders again.
                        if (interstitialAd != null && interstitialAd != ad)
                            interstitialAd.destroy();
                        interstitialAd = ad;
                        AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_INTERSTITIAL);
                        event.loaded = 1;
                        event.index = index;
                        AdTracker.report(event);
                        listener.onAdLoaded(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.TTSDK_INTERSTITIAL, "");
                    }
                });
                ad.render();
            }
        });
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_INTERSTITIAL);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * FYAdSDK gives no index for this format, so its events carry none.
     */
    public void loadFullscreenInterstitial() {
        // No ad count or express size is set; the request gives only the code id and a 1080 by
        // 1920 accepted image size.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(FYAdSDK.ttsdkFullscreenInterstitialId)
                .setImageAcceptedSize(1080, 1920)
                .build();
        adNative().loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onAdLoadFailed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.TTSDK_FSINTERSTITIAL, code + " " + message, "");
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // A later load overwrites this field; the ad can be shown before its video is
                // cached.
                fullScreenAd = ad;
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_FSINTERSTITIAL);
                event.loaded = 1;
                AdTracker.report(event);
                listener.onAdLoaded(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.TTSDK_FSINTERSTITIAL, "");
            }

            @Override
            public void onFullScreenVideoCached() {
                AdLog.d(this, "TT full-screen video cached");
            }
        });
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_FSINTERSTITIAL);
        event.request = 1;
        AdTracker.report(event);
    }

    /**
     * The adId is the TT code id; FYAdSDK keys the loaded ad by it.
     */
    public void loadRewardVideo(final int index, final String adId) {
        // The rewarded code id comes from the caller rather than from FYAdSDK's fields, so several
        // rewarded slots can load side by side.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(adId)
                .setImageAcceptedSize(1080, 1920)
                .build();
        adNative().loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // The adId is passed back on failure so the caller can tell which rewarded slot
                // failed.
                listener.onAdLoadFailed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.TTSDK_REWARDVIDEO, code + " " + message, adId);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Kept under the same adId that showRewardVideo later removes it by.
                rewardedAds.put(adId, ad);
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_REWARDVIDEO);
                event.loaded = 1;
                event.index = index;
                AdTracker.report(event);
                listener.onAdLoaded(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.TTSDK_REWARDVIDEO, adId);
            }

            @Override
            public void onRewardVideoCached() {
                AdLog.d(this, "TT rewarded video cached " + adId);
            }
        });
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_REWARDVIDEO);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * With no loaded ad the caller still gets a close callback, tagged NOAD, so its flow can go
     * on. A TT ad shows once, so it is dropped as it is shown.
     */
    public void showInterstitial(int index) {
        // The ad is copied to a local and the field cleared first, so a second call gets the NOAD
        // close instead of reshowing the same ad.
        TTNativeExpressAd ad = interstitialAd;
        if (ad == null) {
            listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.NOAD);
            return;
        }
        interstitialAd = null;
        interstitialShowIndex = index;
        // Tells FYAdSDK that the interstitial now on screen comes from the TT express format.
        FYAdSDK.getInstance().setInterstitialPlatform(FYAdSDK.AdPlatform.TTSDK_INTERSTITIAL.getValue());
        ad.showInteractionExpressAd(FYAdSDK.getInstance().getActivity());
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_INTERSTITIAL);
        event.shown = 1;
        event.index = index;
        AdTracker.report(event);
    }

    public void showFullscreenInterstitial() {
        // Same take-once pattern as showInterstitial: the field is cleared before showing.
        TTFullScreenVideoAd ad = fullScreenAd;
        if (ad == null) {
            listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.NOAD);
            return;
        }
        fullScreenAd = null;
        FYAdSDK.getInstance().setInterstitialPlatform(FYAdSDK.AdPlatform.TTSDK_FSINTERSTITIAL.getValue());
        // The interaction listener is set before showFullScreenVideoAd so that no show or close
        // callback is missed.
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                listener.onAdShown(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.TTSDK_FSINTERSTITIAL, "");
            }

            @Override
            public void onAdVideoBarClick() {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_FSINTERSTITIAL);
                event.clicked = 1;
                AdTracker.report(event);
                listener.onAdClicked(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.TTSDK_FSINTERSTITIAL, "");
            }

            @Override
            public void onAdClose() {
                listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.TTSDK_FSINTERSTITIAL);
            }

            // Completion and skip need no handling for this format; only onAdClose ends the
            // caller's flow.
            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
        });
        ad.showFullScreenVideoAd(FYAdSDK.getInstance().getActivity());
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_FSINTERSTITIAL);
        event.shown = 1;
        AdTracker.report(event);
    }

    public void showRewardVideo(final int index, final String adId) {
        // remove takes the ad out of the map, so an unknown id or an ad already shown yields null
        // and the NOAD close.
        TTRewardVideoAd ad = rewardedAds.remove(adId);
        if (ad == null) {
            listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.NOAD);
            return;
        }
        FYAdSDK.getInstance().setRewardPlatform(FYAdSDK.AdPlatform.TTSDK_REWARDVIDEO.getValue());
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                listener.onAdShown(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.TTSDK_REWARDVIDEO, adId);
            }

            @Override
            public void onAdVideoBarClick() {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_REWARDVIDEO);
                event.clicked = 1;
                // Clicks and rewards report the index passed to this show, captured by the
                // listener.
                event.index = index;
                AdTracker.report(event);
                listener.onAdClicked(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.TTSDK_REWARDVIDEO, adId);
            }

            @Override
            public void onAdClose() {
                // The reward comes separately through onRewardVerify, so this close says nothing
                // about whether the user earned it.
                listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.TTSDK_REWARDVIDEO);
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError() {
                AdLog.d(this, "TT rewarded video error " + adId);
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                // Only a reward the SDK verified counts; the amount is always reported as 1.
                if (!rewardVerify)
                    return;
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_REWARDVIDEO);
                event.completed = 1;
                event.index = index;
                AdTracker.report(event);
                listener.onRewardResult(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.TTSDK_REWARDVIDEO, 1);
            }

            @Override
            public void onSkippedVideo() {
            }
        });
        ad.showRewardVideoAd(FYAdSDK.getInstance().getActivity());
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.TTSDK_REWARDVIDEO);
        event.shown = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * Called when FYAdSDK starts its ads over after a long pause: every loaded ad is dropped.
     * FYAdSDK has no way to hide a TT banner, so it is taken off the screen here before the new
     * round of loads.
     */
    public void resume() {
        // Only the interstitial is destroyed; the full-screen and rewarded ads are just dropped
        // from their fields.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        fullScreenAd = null;
        rewardedAds.clear();
        // Without a held banner there is nothing on screen to remove, so the UI step is skipped.
        if (bannerAd == null)
            return;
        bannerAd.destroy();
        bannerAd = null;
        // bannerAd is already null before this runs, so a showBanner call in the meantime returns
        // at once.
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup group = (ViewGroup) bannerContainer.getParent();
                if (group != null) {
                    group.removeView(bannerContainer);
                }
                // Emptying the container removes the destroyed banner's view and leaves the
                // container ready for the next render.
                bannerContainer.removeAllViews();
            }
        });
    }

    /**
     * Fills the fields every TT report shares: platform is always TTSDK, adPlatform names the
     * format, and placeId is FYAdSDK's current place at the moment the event is built; callers
     * then set one counter and, where they have one, the index.
     */
    private AdEventReport newEvent(FYAdSDK.AdPlatform adPlatform) {
        AdEventReport event = new AdEventReport();
        event.platform = FYAdSDK.AdPlatform.TTSDK.getValue();
        event.adPlatform = adPlatform.getValue();
        event.placeId = FYAdSDK.getInstance().getAdPlace();
        return event;
    }
}

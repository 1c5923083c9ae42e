/*
 * Holds one process-wide set of AdMob ad objects and their views, and loads, shows and hides each
 * ad format through its public methods. It reports request, load, show, click and reward events to
 * AdTracker and to the FYAdSDK listener. Every request goes through buildRequest, which applies
 * the consent stored by updateConsent. Views are built on FYAdSDK's current activity and added to
 * it with addContentView. initialize must run before any load, because every callback calls the
 * listener that it stores. Closing an interstitial, a native interstitial or a rewarded ad starts
 * the next load of that format. A show with nothing loaded reports a close with NOAD.
 */
package com.synodex.sdk.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.synodex.sdk.ads.model.AdEventReport;
import com.synodex.sdk.ads.util.AdTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the AdMob banner, native banner, interstitial, native interstitial, video interstitial and
 * rewarded flows behind one process-wide instance and forwards their outcomes to the FYAdSDK
 * listener and AdTracker.
 */
public class AdMobManager {
    /**
     * Created lazily by getInstance under the class lock.
     */
    static AdMobManager instance;
    /**
     * Set by initialize; every callback in this class calls it.
     */
    FYAdSDK.AdStateListener listener;
    AdView bannerView;
    UnifiedNativeAd nativeBannerAd;
    UnifiedNativeAdView nativeBannerView;
    InterstitialAd interstitialAd;
    InterstitialAd videoInterstitialAd;
    UnifiedNativeAd nativeInterstitialAd;
    UnifiedNativeAdView nativeInterstitialView;
    /**
     * Starts as UNKNOWN. Only NON_PERSONALIZED changes what buildRequest produces.
     */
    ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    /**
     * Wall-clock time of the last click on any AdMob ad; FYAdSDK refreshes the native banner only
     * when nothing was clicked for a while.
     */
    long lastClickTime = 0;

    /**
     * One rewarded ad per ad unit id; loading the same id again replaces the earlier entry.
     */
    Map<String, RewardedAd> rewardedAds = new HashMap<>();

    public static synchronized AdMobManager getInstance() {
        if (instance == null)
            instance = new AdMobManager();
        return instance;
    }

    public void initialize(final Activity activity, FYAdSDK.AdStateListener listener) {
        this.listener = listener;
        // Starts the mobile ads library with the app id that FYAdSDK holds.
        MobileAds.initialize(activity, FYAdSDK.admobAppId);
    }

    /**
     * Only requests made after this call carry the new choice; ads already loaded keep theirs.
     */
    public void updateConsent(ConsentStatus status) {
        consentStatus = status;
        AdLog.d(this, "AdMob consent " + status);
    }

    AdRequest buildRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Only NON_PERSONALIZED adds a bundle with npa set to "1" for the AdMob adapter. Requests
        // under UNKNOWN or PERSONALIZED carry no such bundle.
        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        AdRequest request = builder.build();
        AdLog.d(this, "AdMob request extras " + request.getNetworkExtrasBundle(AdMobAdapter.class));
        return request;
    }

    /**
     * platform is always the ADMOB value, and adPlatform names the format. placeId is read from
     * the SDK when the event is built, not when it is reported.
     */
    AdEventReport newEvent(FYAdSDK.AdPlatform adPlatform) {
        AdEventReport event = new AdEventReport();
        event.platform = FYAdSDK.AdPlatform.ADMOB.getValue();
        event.adPlatform = adPlatform.getValue();
        event.placeId = FYAdSDK.getInstance().getAdPlace();
        return event;
    }

    /**
     * Stays false until the first loadBanner. Until then, requestBanner and the plain-banner path
     * of refreshBanner do nothing.
     */
    boolean bannerEnabled = false;

    /**
     * Builds the banner view once; later calls only request a new ad into it.
     */
    public void loadBanner(final int index) {
        bannerEnabled = true;
        if (bannerView == null) {
            bannerView = new AdView(FYAdSDK.getInstance().getActivity());
            bannerView.setAdSize(AdSize.BANNER);
            bannerView.setAdUnitId(FYAdSDK.admobBannerId);
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADMOB_BANNER);
                    event.loaded = 1;
                    AdTracker.report(event);
                    // The new ad is shown only while the SDK's selected banner platform is the
                    // plain AdMob banner, so a load does not push aside another banner. The show
                    // is called with index -1.
                    if (FYAdSDK.getInstance().getBannerPlatform() == FYAdSDK.AdPlatform.ADMOB_BANNER.getValue()) {
                        showBanner(-1);
                    }
                    listener.onAdLoaded(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.ADMOB_BANNER, "");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    listener.onAdLoadFailed(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.ADMOB_BANNER, String.valueOf(errorCode), "");
                }

                @Override
                public void onAdClicked() {
                    // Saved before the report so that FYAdSDK's refresh check sees the click.
                    lastClickTime = System.currentTimeMillis();
                    AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADMOB_BANNER);
                    event.clicked = 1;
                    AdTracker.report(event);
                    listener.onAdClicked(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.ADMOB_BANNER, "");
                }
            });
        }
        requestBanner(index);
    }

    void requestBanner(final int index) {
        if (!bannerEnabled)
            return;
        // The load is posted to the UI thread, but the request event is reported at once, so the
        // report can come before loadAd actually runs.
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerView.loadAd(buildRequest());
            }
        });
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADMOB_BANNER);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * Requests a new ad for the AdMob banner FYAdSDK shows now: the native banner while it is the
     * selected banner platform, the plain banner otherwise. Ignored until the matching load call.
     */
    public void refreshBanner(final int index) {
        // The selected banner platform decides the path: the native banner is reloaded through a
        // new AdLoader, and any other platform requests a new ad into the plain banner view.
        if (FYAdSDK.getInstance().getBannerPlatform() == FYAdSDK.AdPlatform.ADMOB_NATIVEBANNER.getValue()) {
            if (!nativeBannerEnabled)
                return;
            FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadNativeBanner(index);
                }
            });
            return;
        }
        requestBanner(index);
    }

    /**
     * Does nothing without a banner view or while the SDK has banners marked as not visible.
     */
    public void showBanner(final int index) {
        // The check runs on the calling thread, before anything is posted to the UI thread.
        if (bannerView == null || !FYAdSDK.getInstance().bannerVisible)
            return;
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                attachBanner(bannerView);
                // Recording the plain banner as the selected platform makes later loads auto-show
                // it and makes refreshBanner request into it.
                FYAdSDK.getInstance().setBannerPlatform(FYAdSDK.AdPlatform.ADMOB_BANNER.getValue());
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADMOB_BANNER);
                event.shown = 1;
                event.index = index;
                AdTracker.report(event);
                listener.onAdShown(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.ADMOB_BANNER, "");
            }
        });
    }

    /**
     * Adds the view at the SDK's banner position across the screen, detaching it first because
     * addContentView rejects a view that already has a parent. UI thread only.
     */
    void attachBanner(View view) {
        ViewGroup group = (ViewGroup) view.getParent();
        if (group != null) {
            group.removeView(view);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = FYAdSDK.getInstance().getBannerPosition();
        FYAdSDK.getInstance().getActivity().addContentView(view, params);
    }

    /**
     * Keeps the loaded banner so a later showBanner can put it back without a new request.
     */
    public void hideBanner() {
        hideBannerView(bannerView, FYAdSDK.AdPlatform.ADMOB_BANNER);
    }

    public void hideNativeBanner() {
        hideBannerView(nativeBannerView, FYAdSDK.AdPlatform.ADMOB_NATIVEBANNER);
    }

    void hideBannerView(final View view, final FYAdSDK.AdPlatform adPlatform) {
        if (view == null)
            return;
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onAdClosed fires only when the view was attached, so hiding a banner that is
                // already hidden reports nothing.
                ViewGroup group = (ViewGroup) view.getParent();
                if (group != null) {
                    group.removeView(view);
                    AdLog.log(this, "AdMob remove banner " + view);
                    listener.onAdClosed(FYAdSDK.AdType.BANNER, adPlatform);
                }
            }
        });
    }

    /**
     * Set by the first loadNativeBanner; until then, refreshBanner does nothing while the native
     * banner is the selected platform.
     */
    boolean nativeBannerEnabled = false;

    /**
     * Each call loads a new native ad; when it arrives it replaces the previous native banner, on
     * screen too if that one was shown.
     */
    public void loadNativeBanner(final int index) {
        nativeBannerEnabled = true;
        AdLoader loader = new AdLoader.Builder(FYAdSDK.getInstance().getActivity(), FYAdSDK.admobNativeBannerId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // The old view is detached and the old ad destroyed before the new ad
                        // takes their place, so only one native banner ad is held at a time.
                        if (nativeBannerView != null && nativeBannerView.getParent() != null) {
                            ((ViewGroup) nativeBannerView.getParent()).removeView(nativeBannerView);
                        }
                        if (nativeBannerAd != null) {
                            nativeBannerAd.destroy();
                        }
                        nativeBannerAd = ad;
                        // A null onClose gives the single-row banner layout.
                        nativeBannerView = buildNativeView(ad, null);
                        AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADMOB_NATIVEBANNER);
                        event.loaded = 1;
                        AdTracker.report(event);
                        // As with the plain banner, the new ad is shown only while the native
                        // banner is the selected platform. Because the old view was already
                        // detached, a banner that was on screen reappears only through this show.
                        if (FYAdSDK.getInstance().getBannerPlatform() == FYAdSDK.AdPlatform.ADMOB_NATIVEBANNER.getValue()) {
                            showNativeBanner(-1);
                        }
                        listener.onAdLoaded(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.ADMOB_NATIVEBANNER, "");
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        listener.onAdLoadFailed(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.ADMOB_NATIVEBANNER, String.valueOf(errorCode), "");
                    }

                    @Override
                    public void onAdClicked() {
                        lastClickTime = System.currentTimeMillis();
                        AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADMOB_NATIVEBANNER);
                        event.clicked = 1;
                        AdTracker.report(event);
                        listener.onAdClicked(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.ADMOB_NATIVEBANNER, "");
                    }
                })
                .build();
        // Unlike requestBanner, this loads on the calling thread; refreshBanner is the path that
        // posts it to the UI thread.
        loader.loadAd(buildRequest());
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADMOB_NATIVEBANNER);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    public void showNativeBanner(final int index) {
        if (nativeBannerView == null || !FYAdSDK.getInstance().bannerVisible)
            return;
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                attachBanner(nativeBannerView);
                FYAdSDK.getInstance().setBannerPlatform(FYAdSDK.AdPlatform.ADMOB_NATIVEBANNER.getValue());
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADMOB_NATIVEBANNER);
                event.shown = 1;
                event.index = index;
                AdTracker.report(event);
                listener.onAdShown(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.ADMOB_NATIVEBANNER, "");
            }
        });
    }

    /**
     * The ad's headline and a call-to-action button, registered with the ad for clicks: one row
     * for a banner, or a full-screen page with a Close button when onClose is given.
     */
    UnifiedNativeAdView buildNativeView(UnifiedNativeAd ad, View.OnClickListener onClose) {
        Activity activity = FYAdSDK.getInstance().getActivity();
        UnifiedNativeAdView adView = new UnifiedNativeAdView(activity);
        LinearLayout layout = new LinearLayout(activity);
        // A horizontal row for a banner, or a vertical page for an interstitial, with the Close
        // button last.
        layout.setOrientation(onClose == null ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(activity);
        title.setText(ad.getHeadline());
        Button action = new Button(activity);
        action.setText(ad.getCallToAction());
        layout.addView(title);
        layout.addView(action);
        if (onClose != null) {
            Button close = new Button(activity);
            close.setText("Close");
            close.setOnClickListener(onClose);
            layout.addView(close);
        }
        // The banner's height wraps its content, and the interstitial page fills its parent.
        adView.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                onClose == null ? FrameLayout.LayoutParams.WRAP_CONTENT : FrameLayout.LayoutParams.MATCH_PARENT));
        adView.setHeadlineView(title);
        adView.setCallToActionView(action);
        // The headline and call-to-action views are registered before setNativeAd, so the ad is
        // bound to views that are already in place.
        adView.setNativeAd(ad);
        return adView;
    }

    public void loadInterstitial(final int index) {
        interstitialAd = requestInterstitial(FYAdSDK.admobInterstitialId, FYAdSDK.AdPlatform.ADMOB_INTERSTITIAL, index);
    }

    public void loadVideoInterstitial(final int index) {
        videoInterstitialAd = requestInterstitial(FYAdSDK.admobVideoInterstitialId, FYAdSDK.AdPlatform.ADMOB_VIDEOINTERSTITIAL, index);
    }

    /**
     * A fresh ad object per load, so showInterstitial sees nothing loaded while a request is
     * pending or after it failed.
     */
    InterstitialAd requestInterstitial(String adUnitId, final FYAdSDK.AdPlatform adPlatform, final int index) {
        // One listener per ad object closes over adPlatform, so the same code serves both the
        // plain interstitial and the video interstitial.
        InterstitialAd ad = new InterstitialAd(FYAdSDK.getInstance().getActivity());
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AdEventReport event = newEvent(adPlatform);
                event.loaded = 1;
                AdTracker.report(event);
                listener.onAdLoaded(FYAdSDK.AdType.INTERSTITIAL, adPlatform, "");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onAdLoadFailed(FYAdSDK.AdType.INTERSTITIAL, adPlatform, String.valueOf(errorCode), "");
            }

            @Override
            public void onAdOpened() {
                // The interstitial platform is recorded when the ad opens, not when show is
                // called.
                FYAdSDK.getInstance().setInterstitialPlatform(adPlatform.getValue());
                listener.onAdShown(FYAdSDK.AdType.INTERSTITIAL, adPlatform, "");
            }

            @Override
            public void onAdClicked() {
                lastClickTime = System.currentTimeMillis();
                AdEventReport event = newEvent(adPlatform);
                event.clicked = 1;
                AdTracker.report(event);
                listener.onAdClicked(FYAdSDK.AdType.INTERSTITIAL, adPlatform, "");
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, adPlatform);
                // The next one is requested at once so one is ready for the following show.
                if (adPlatform == FYAdSDK.AdPlatform.ADMOB_VIDEOINTERSTITIAL) {
                    // The reload uses index -1 and replaces the field, so the closed ad object is
                    // dropped.
                    loadVideoInterstitial(-1);
                } else {
                    loadInterstitial(-1);
                }
            }
        });
        ad.loadAd(buildRequest());
        AdEventReport event = newEvent(adPlatform);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
        return ad;
    }

    public void showInterstitial(int index) {
        showInterstitialAd(interstitialAd, FYAdSDK.AdPlatform.ADMOB_INTERSTITIAL, index);
    }

    public void showVideoInterstitial(int index) {
        showInterstitialAd(videoInterstitialAd, FYAdSDK.AdPlatform.ADMOB_VIDEOINTERSTITIAL, index);
    }

    void showInterstitialAd(InterstitialAd ad, FYAdSDK.AdPlatform adPlatform, int index) {
        // The shown event is reported right after show is called. With nothing loaded, the
        // listener hears a close with NOAD instead of a show.
        if (ad != null && ad.isLoaded()) {
            ad.show();
            AdEventReport event = newEvent(adPlatform);
            event.shown = 1;
            event.index = index;
            AdTracker.report(event);
        } else {
            listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.NOAD);
        }
    }

    public void loadNativeInterstitial(final int index) {
        // Dropped before the request so a show while it is pending, or after it failed, finds
        // nothing.
        if (nativeInterstitialAd != null) {
            nativeInterstitialAd.destroy();
            nativeInterstitialAd = null;
        }
        // Uses the default native ad unit id, not the native banner id.
        AdLoader loader = new AdLoader.Builder(FYAdSDK.getInstance().getActivity(), FYAdSDK.admobDefaultNativeId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // Only this callback fills the field, so the field is null while a load is
                        // pending or after it failed.
                        nativeInterstitialAd = ad;
                        AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADMOB_NATIVEINTERSTITIAL);
                        event.loaded = 1;
                        AdTracker.report(event);
                        listener.onAdLoaded(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.ADMOB_NATIVEINTERSTITIAL, "");
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        listener.onAdLoadFailed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.ADMOB_NATIVEINTERSTITIAL, String.valueOf(errorCode), "");
                    }

                    @Override
                    public void onAdClicked() {
                        lastClickTime = System.currentTimeMillis();
                        AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADMOB_NATIVEINTERSTITIAL);
                        event.clicked = 1;
                        AdTracker.report(event);
                        listener.onAdClicked(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.ADMOB_NATIVEINTERSTITIAL, "");
                    }
                })
                .build();
        loader.loadAd(buildRequest());
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADMOB_NATIVEINTERSTITIAL);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * Covers the screen with the native ad until its Close button is pressed; a native ad is shown
     * once, so the next show needs a new load.
     */
    public void showNativeInterstitial(final int index) {
        // The local copy is kept for the runnable and the Close listener. The field is cleared at
        // once, so a second show before the next load completes reports NOAD.
        final UnifiedNativeAd ad = nativeInterstitialAd;
        if (ad == null) {
            listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.NOAD);
            return;
        }
        nativeInterstitialAd = null;
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeInterstitialView = buildNativeView(ad, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeNativeInterstitial(ad);
                    }
                });
                // Added over the whole activity content, so it covers the game until Close removes
                // it.
                FYAdSDK.getInstance().getActivity().addContentView(nativeInterstitialView,
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                FYAdSDK.getInstance().setInterstitialPlatform(FYAdSDK.AdPlatform.ADMOB_NATIVEINTERSTITIAL.getValue());
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADMOB_NATIVEINTERSTITIAL);
                event.shown = 1;
                event.index = index;
                AdTracker.report(event);
                listener.onAdShown(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.ADMOB_NATIVEINTERSTITIAL, "");
            }
        });
    }

    void closeNativeInterstitial(UnifiedNativeAd ad) {
        // The view is detached, the ad destroyed, the close reported and the next load started, in
        // that order.
        ViewGroup group = (ViewGroup) nativeInterstitialView.getParent();
        if (group != null) {
            group.removeView(nativeInterstitialView);
        }
        nativeInterstitialView = null;
        ad.destroy();
        listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.ADMOB_NATIVEINTERSTITIAL);
        loadNativeInterstitial(-1);
    }

    public void loadRewardVideo(final int index, final String adId) {
        // A new RewardedAd object for the given ad unit id on every call.
        RewardedAd ad = new RewardedAd(FYAdSDK.getInstance().getActivity(), adId);
        ad.loadAd(buildRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADMOB_REWARDVIDEO);
                event.loaded = 1;
                AdTracker.report(event);
                listener.onAdLoaded(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.ADMOB_REWARDVIDEO, adId);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                listener.onAdLoadFailed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.ADMOB_REWARDVIDEO, String.valueOf(errorCode), adId);
            }
        });
        // Stored before the load finishes; showRewardVideo checks isLoaded, so an entry here does
        // not mean it can be shown yet.
        rewardedAds.put(adId, ad);
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADMOB_REWARDVIDEO);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    public void showRewardVideo(final int index, final String adId) {
        RewardedAd ad = rewardedAds.get(adId);
        if (ad == null || !ad.isLoaded()) {
            listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.NOAD);
            return;
        }
        // The reward platform is recorded before show, not when the ad opens.
        FYAdSDK.getInstance().setRewardPlatform(FYAdSDK.AdPlatform.ADMOB_REWARDVIDEO.getValue());
        ad.show(FYAdSDK.getInstance().getActivity(), new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                listener.onAdShown(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.ADMOB_REWARDVIDEO, adId);
            }

            @Override
            public void onUserEarnedReward(RewardItem reward) {
                AdLog.d(this, "AdMob reward " + reward.getAmount() + " " + reward.getType());
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADMOB_REWARDVIDEO);
                event.completed = 1;
                AdTracker.report(event);
                // The listener always receives 1 as the result; the reward's amount and type go
                // only to the log.
                listener.onRewardResult(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.ADMOB_REWARDVIDEO, 1);
            }

            @Override
            public void onRewardedAdClosed() {
                listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.ADMOB_REWARDVIDEO);
                // A rewarded ad plays once, so a fresh one is loaded for the same ad unit.
                loadRewardVideo(index, adId);
            }
        });
        // The shown event is reported as soon as show is called, before the opened callback.
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADMOB_REWARDVIDEO);
        event.shown = 1;
        event.index = index;
        AdTracker.report(event);
    }

    public long getLastClickTime() {
        return lastClickTime;
    }

    /**
     * FYAdSDK calls this when it starts over after a long pause, having forgotten every loaded ad;
     * the full-screen ads held here are as old, so they are dropped and its next checks load new
     * ones.
     */
    public void resume() {
        // The banner view is resumed and kept, and the native banner is not touched. The
        // full-screen ads are cleared, so their shows report NOAD until they are loaded again.
        if (bannerView != null) {
            bannerView.resume();
        }
        interstitialAd = null;
        videoInterstitialAd = null;
        if (nativeInterstitialAd != null) {
            nativeInterstitialAd.destroy();
            nativeInterstitialAd = null;
        }
        rewardedAds.clear();
    }
}

/*
 * Drives Google Mobile Ads banner, interstitial and rewarded ads for the SDK from a single lazily
 * created instance. Each load method builds the ad object and attaches a callback that reports
 * load and click events to AdTracker and forwards them to the listener stored by initialize. It
 * then issues a request made by buildRequest and reports that request too. Show methods proceed
 * only when an ad is loaded and otherwise answer with a NOAD close; full-screen ads request their
 * successor once closed. The consent status set by updateConsent is read by every later
 * buildRequest, and resume forgets the held full-screen ads.
 */
package com.synodex.sdk.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.synodex.sdk.ads.model.AdEventReport;
import com.synodex.sdk.ads.util.AdTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the Google Ad Manager (ADX) banner, interstitial and rewarded flows, served through the
 * Google Mobile Ads SDK, behind one process-wide instance and forwards their outcomes to the
 * FYAdSDK listener and AdTracker.
 */
public class AdxManager {
    /**
     * Created on the first getInstance call; every caller then shares this object and the fields
     * below.
     */
    static AdxManager instance;
    /**
     * Set by initialize and called without a null check by every ad callback and by the NOAD
     * paths, so initialize has to run before any load or show.
     */
    FYAdSDK.AdStateListener listener;
    /**
     * Null until the first loadBanner and reused after that; while it is null, showBanner and
     * hideBanner return at once.
     */
    AdView bannerView;
    /**
     * Replaced on each loadInterstitial and set to null by resume; showInterstitial shows it only
     * when isLoaded is true.
     */
    InterstitialAd interstitialAd;
    /**
     * Any status other than NON_PERSONALIZED, UNKNOWN included, yields a request with no consent
     * extra in buildRequest.
     */
    ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    /**
     * One rewarded ad per ad unit id; loading the same id again replaces the earlier entry.
     */
    Map<String, RewardedAd> rewardedAds = new HashMap<>();

    /**
     * Synchronized so two threads calling it first cannot each create an instance; after that it
     * returns the stored one.
     */
    public static synchronized AdxManager getInstance() {
        if (instance == null)
            instance = new AdxManager();
        return instance;
    }

    /**
     * Stores the listener, then starts the Mobile Ads SDK with the app id held in FYAdSDK; the
     * activity is used only for that start call.
     */
    public void initialize(final Activity activity, FYAdSDK.AdStateListener listener) {
        this.listener = listener;
        MobileAds.initialize(activity, FYAdSDK.admobAppId);
    }

    /**
     * Only requests made after this call carry the new choice; ads already loaded keep theirs.
     */
    public void updateConsent(ConsentStatus status) {
        consentStatus = status;
        AdLog.d(this, "ADX consent " + status);
    }

    /**
     * Builds the request used by every load. For NON_PERSONALIZED consent it attaches an extras
     * bundle for the AdMob adapter with npa set to "1", the Mobile Ads flag that asks for
     * non-personalized ads. For any other status the builder adds no bundle, so the status in
     * force at each load decides what that request carries.
     */
    AdRequest buildRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        AdRequest request = builder.build();
        AdLog.d(this, "ADX request extras " + request.getNetworkExtrasBundle(AdMobAdapter.class));
        return request;
    }

    /**
     * Starts a tracking record with ADX as the network, the given format as adPlatform and the ad
     * place FYAdSDK currently holds; callers set one of request, loaded, shown, clicked or
     * completed to 1 and then report it.
     */
    AdEventReport newEvent(FYAdSDK.AdPlatform adPlatform) {
        AdEventReport event = new AdEventReport();
        event.platform = FYAdSDK.AdPlatform.ADX.getValue();
        event.adPlatform = adPlatform.getValue();
        event.placeId = FYAdSDK.getInstance().getAdPlace();
        return event;
    }

    /**
     * Builds the banner view once; every call requests a new ad into it.
     */
    public void loadBanner(final int index) {
        // The size, unit id and listener are set only when the view is created, so repeated loads
        // reuse one listener instead of stacking new ones.
        if (bannerView == null) {
            bannerView = new AdView(FYAdSDK.getInstance().getActivity());
            bannerView.setAdSize(AdSize.BANNER);
            bannerView.setAdUnitId(FYAdSDK.adxBannerId);
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADX_BANNER);
                    event.loaded = 1;
                    AdTracker.report(event);
                    // The new ad is put on screen only when FYAdSDK has ADX banner marked as the
                    // current banner platform, so a load does not push this banner over another
                    // network's; -1 is passed because no caller index applies to this show.
                    if (FYAdSDK.getInstance().getBannerPlatform() == FYAdSDK.AdPlatform.ADX_BANNER.getValue()) {
                        showBanner(-1);
                    }
                    listener.onAdLoaded(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.ADX_BANNER, "");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failure is not reported to AdTracker; the numeric error code reaches the
                    // listener as text.
                    listener.onAdLoadFailed(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.ADX_BANNER, String.valueOf(errorCode), "");
                }

                @Override
                public void onAdClicked() {
                    AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADX_BANNER);
                    event.clicked = 1;
                    AdTracker.report(event);
                    listener.onAdClicked(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.ADX_BANNER, "");
                }
            });
        }
        // loadAd is posted to the UI thread, so the request event below can be reported before the
        // request actually starts.
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerView.loadAd(buildRequest());
            }
        });
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADX_BANNER);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * Does nothing without a banner view or while the SDK has banners marked as not visible.
     */
    public void showBanner(final int index) {
        if (bannerView == null || !FYAdSDK.getInstance().bannerVisible)
            return;
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Detaching first lets the same view be added again after a hide or a reload;
                // Android rejects adding a child that still has a parent.
                ViewGroup group = (ViewGroup) bannerView.getParent();
                if (group != null) {
                    group.removeView(bannerView);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Full width, wrapped height, with the gravity FYAdSDK holds as the banner
                // position, laid over the activity's content.
                params.gravity = FYAdSDK.getInstance().getBannerPosition();
                FYAdSDK.getInstance().getActivity().addContentView(bannerView, params);
                // Marking ADX as the banner platform is what makes a later onAdLoaded redisplay
                // the refreshed ad.
                FYAdSDK.getInstance().setBannerPlatform(FYAdSDK.AdPlatform.ADX_BANNER.getValue());
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADX_BANNER);
                event.shown = 1;
                event.index = index;
                AdTracker.report(event);
                listener.onAdShown(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.ADX_BANNER, "");
            }
        });
    }

    /**
     * Keeps the loaded banner so a later showBanner can put it back without a new request.
     */
    public void hideBanner() {
        if (bannerView == null)
            return;
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The close is reported only when the view was actually attached, so hiding twice
                // reports a single close.
                ViewGroup group = (ViewGroup) bannerView.getParent();
                if (group != null) {
                    group.removeView(bannerView);
                    AdLog.log(this, "ADX remove banner " + bannerView);
                    listener.onAdClosed(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.ADX_BANNER);
                }
            }
        });
    }

    /**
     * A fresh ad object per load, so showInterstitial sees nothing loaded while a request is
     * pending or after it failed.
     */
    public void loadInterstitial(final int index) {
        interstitialAd = new InterstitialAd(FYAdSDK.getInstance().getActivity());
        interstitialAd.setAdUnitId(FYAdSDK.adxInterstitialId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADX_INTERSTITIAL);
                event.loaded = 1;
                AdTracker.report(event);
                listener.onAdLoaded(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.ADX_INTERSTITIAL, "");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onAdLoadFailed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.ADX_INTERSTITIAL, String.valueOf(errorCode), "");
            }

            @Override
            public void onAdOpened() {
                // The interstitial platform is recorded when the ad actually opens, not when
                // showInterstitial is called.
                FYAdSDK.getInstance().setInterstitialPlatform(FYAdSDK.AdPlatform.ADX_INTERSTITIAL.getValue());
                listener.onAdShown(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.ADX_INTERSTITIAL, "");
            }

            @Override
            public void onAdClicked() {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADX_INTERSTITIAL);
                event.clicked = 1;
                AdTracker.report(event);
                listener.onAdClicked(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.ADX_INTERSTITIAL, "");
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.ADX_INTERSTITIAL);
                // The next one is requested at once so one is ready for the following show.
                loadInterstitial(-1);
            }
        });
        // The load starts on the calling thread; the request event follows right after it.
        interstitialAd.loadAd(buildRequest());
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADX_INTERSTITIAL);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    public void showInterstitial(int index) {
        // With no ad or one not yet loaded, the listener still gets a close, with NOAD as the
        // platform, instead of no answer at all.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADX_INTERSTITIAL);
            event.shown = 1;
            event.index = index;
            AdTracker.report(event);
        } else {
            listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.NOAD);
        }
    }

    public void loadRewardVideo(final int index, final String adId) {
        // adId is passed to the listener with each load, failure and show callback, so callers can
        // tell which rewarded unit answered.
        RewardedAd ad = new RewardedAd(FYAdSDK.getInstance().getActivity(), adId);
        ad.loadAd(buildRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADX_REWARDVIDEO);
                event.loaded = 1;
                AdTracker.report(event);
                listener.onAdLoaded(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.ADX_REWARDVIDEO, adId);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                listener.onAdLoadFailed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.ADX_REWARDVIDEO, String.valueOf(errorCode), adId);
            }
        });
        // Stored before the load finishes; showRewardVideo checks isLoaded, so an entry here does
        // not mean it can be shown yet.
        rewardedAds.put(adId, ad);
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADX_REWARDVIDEO);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    public void showRewardVideo(final int index, final String adId) {
        // An id never loaded, one still loading or one whose load failed all take the NOAD close
        // path.
        RewardedAd ad = rewardedAds.get(adId);
        if (ad == null || !ad.isLoaded()) {
            listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.NOAD);
            return;
        }
        // Recorded before show, whereas the interstitial platform is recorded only when that ad
        // opens.
        FYAdSDK.getInstance().setRewardPlatform(FYAdSDK.AdPlatform.ADX_REWARDVIDEO.getValue());
        ad.show(FYAdSDK.getInstance().getActivity(), new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                listener.onAdShown(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.ADX_REWARDVIDEO, adId);
            }

            @Override
            public void onUserEarnedReward(RewardItem reward) {
                // The reward amount and type are only logged; the listener is given 1 as the
                // result whatever the reward holds.
                AdLog.d(this, "ADX reward " + reward.getAmount() + " " + reward.getType());
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADX_REWARDVIDEO);
                event.completed = 1;
                AdTracker.report(event);
                listener.onRewardResult(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.ADX_REWARDVIDEO, 1);
            }

            @Override
            public void onRewardedAdClosed() {
                listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.ADX_REWARDVIDEO);
                // A rewarded ad plays once, so a fresh one is loaded for the same ad unit.
                loadRewardVideo(index, adId);
            }
        });
        // The shown event is reported right after show is called, before onRewardedAdOpened fires.
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.ADX_REWARDVIDEO);
        event.shown = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * FYAdSDK calls this when it starts over after a long pause, having forgotten every loaded ad;
     * the full-screen ads held here are as old, so they are dropped and its next checks load new
     * ones.
     */
    public void resume() {
        // Only the banner view is resumed and kept on screen; the full-screen ads are dropped
        // without any further call on them.
        if (bannerView != null) {
            bannerView.resume();
        }
        interstitialAd = null;
        rewardedAds.clear();
    }
}

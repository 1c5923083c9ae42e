/*
 * Wraps the AppLovin SDK behind one shared instance that loads, shows and reports banner,
 * interstitial and rewarded-video ads for FYAdSDK. Each load or show posts an AdEventReport
 * through AdTracker and tells the AdStateListener stored by initialize, so initialize must run
 * before any load call. Banner work starts with loadBanner, which builds a fresh view and requests
 * an ad; its load callback attaches the banner only when FYAdSDK already names this platform as
 * the banner platform. Interstitials need prepareInterstitial first and reload after each close,
 * while rewarded videos are kept per zone and reload after each playback ends.
 */
package com.synodex.sdk.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import com.synodex.sdk.ads.model.AdEventReport;
import com.synodex.sdk.ads.util.AdTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

public class AppLovinAdManager {
    static AppLovinAdManager instance;
    /**
     * Current banner view; loadBanner replaces it and destroys the old one, and release destroys
     * it and sets it to null.
     */
    AppLovinAdView bannerView;
    /**
     * Set by initialize; every load, show and close callback below calls it directly, so it must
     * be set before any ad is requested.
     */
    FYAdSDK.AdStateListener listener;
    /**
     * Last interstitial received; loadInterstitialAd clears it at the start of each load, so
     * showInterstitial sees no ad while a load is pending.
     */
    AppLovinAd interstitialAd;
    AppLovinInterstitialAdDialog interstitialDialog;

    /**
     * Static, so it belongs to the class rather than the shared instance; only release touches it
     * here, resetting it to -1.
     */
    static long lastLoadTime=-1;
    /**
     * Wall-clock time of the latest banner attach in milliseconds, or -1 after release.
     */
    long bannerShownTime=-1;

    /**
     * One incentivized loader per zone; loading a zone again replaces its entry, and a zone with
     * no entry cannot be shown.
     */
    Map<String,AppLovinIncentivizedInterstitial> rewardedAds=new HashMap<>();
    /**
     * Synchronized so that concurrent first calls create only one manager.
     */
    public static synchronized AppLovinAdManager getInstance()
    {
        if(instance==null)
            instance=new AppLovinAdManager();
        return instance;
    }
    ScheduledFuture scheduledFuture=null;


    /**
     * Stores the listener that every ad callback reports to and starts the AppLovin SDK with the
     * activity; call it before any load method.
     */
    public void initialize(final Activity activity, FYAdSDK.AdStateListener listener)
    {
        this.listener=listener;
        AppLovinSdk.initializeSdk(activity);
    }

    /**
     * Set by loadBanner and cleared by release; refreshBanner does nothing while it is false.
     */
    boolean bannerEnabled=false;
    /**
     * Detaches and destroys any previous banner view, builds a new one for FYAdSDK's activity,
     * wires its load, click and view-event listeners, then requests the first ad through
     * refreshBanner with the given index.
     */
    public void loadBanner(final int index)
    {
        bannerEnabled=true;
        if(bannerView!=null) {
            if(bannerView.getParent()!=null)
                ((ViewGroup)bannerView.getParent()).removeView(bannerView);
            bannerView.destroy();
        }
        bannerView =new AppLovinAdView(AppLovinAdSize.BANNER, FYAdSDK.getInstance().getActivity());
        bannerView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                AdEventReport event = new AdEventReport();
                event.platform = FYAdSDK.AdPlatform.APPLOVIN.getValue();
                event.adPlatform = FYAdSDK.AdPlatform.APPLOVIN_BANNER.getValue();
                event.loaded = 1;
                AdTracker.report(event);
                // The banner is attached on load only if FYAdSDK already records this platform as
                // the banner platform; otherwise only the listener learns of the load.
                if(FYAdSDK.getInstance().getBannerPlatform()==FYAdSDK.AdPlatform.APPLOVIN_BANNER.getValue()) {
                    showBanner(-1);
                }
                listener.onAdLoaded(FYAdSDK.AdType.BANNER,FYAdSDK.AdPlatform.APPLOVIN_BANNER,"");
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.onAdLoadFailed(FYAdSDK.AdType.BANNER,FYAdSDK.AdPlatform.APPLOVIN_BANNER,String.valueOf(errorCode),"");
            }
        });

        bannerView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                AdEventReport event=new AdEventReport();
                event.platform=FYAdSDK.AdPlatform.APPLOVIN.getValue();
                event.adPlatform=FYAdSDK.AdPlatform.APPLOVIN_BANNER.getValue();
                event.placeId= FYAdSDK.getInstance().getAdPlace();
                event.clicked=1;
                AdTracker.report(event);
            }
        });

        bannerView.setAdViewEventListener(new AppLovinAdViewEventListener() {
            @Override
            public void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView adView) {
                AdLog.log(this,ad+" "+adView);
            }

            @Override
            public void adClosedFullscreen(AppLovinAd ad, AppLovinAdView adView) {
                AdLog.log(this,ad+" "+adView);

            }

            @Override
            public void adLeftApplication(AppLovinAd ad, AppLovinAdView adView) {
                // Leaving the app after a banner click asks the view for the next ad, reported
                // with index -1.
                refreshBanner(-1);
                AdLog.log(this,ad+" "+adView);
            }

            @Override
            public void adFailedToDisplay(AppLovinAd ad, AppLovinAdView adView, AppLovinAdViewDisplayErrorCode code) {
                AdLog.log(this,ad+" "+adView);
            }
        });

        refreshBanner(index);
    }
    /**
     * On the UI thread, detaches and destroys the banner, tells the listener it closed, and starts
     * loading a replacement with loadBanner(-1); a view with no parent is left as it is and no
     * close is reported.
     */
    @SuppressWarnings("deprecation")
    public void hideBanner() {
        try {
            if(bannerView ==null)return;
            FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ViewGroup group = (ViewGroup) bannerView.getParent();
                        // Only a banner that is still attached to a layout is torn down and
                        // reloaded.
                        if (group != null) {
                            group.removeView(bannerView);
                            AdLog.log(this, "Applovin remove banner " + bannerView);
                            bannerView.destroy();
                            listener.onAdClosed(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.APPLOVIN_BANNER);
                            loadBanner(-1);
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });


        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Returns early unless a view exists and FYAdSDK's bannerVisible flag is set. On the UI
     * thread, it moves the view into the activity's content at full width, wrapped height and
     * FYAdSDK's banner gravity. It then marks this platform as the banner platform, stamps
     * bannerShownTime and reports a shown event.
     */
    public void showBanner(final int index)
    {
        if(bannerView==null || !FYAdSDK.getInstance().bannerVisible)
            return;
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup group=(ViewGroup)bannerView.getParent();
                if(group!=null)
                {
                    // The old parent must be removed first, because Android throws if a view that
                    // already has a parent is added again; this happens on every reload that
                    // arrives while the banner is attached.
                    group.removeView(bannerView);
                }
                FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity=FYAdSDK.getInstance().getBannerPosition();
                FYAdSDK.getInstance().getActivity().addContentView(bannerView, params);
                FYAdSDK.getInstance().setBannerPlatform(FYAdSDK.AdPlatform.APPLOVIN_BANNER.getValue());
                bannerShownTime=System.currentTimeMillis();
                AdEventReport event=new AdEventReport();
                event.platform=FYAdSDK.AdPlatform.APPLOVIN.getValue();
                event.adPlatform=FYAdSDK.AdPlatform.APPLOVIN_BANNER.getValue();
                event.placeId=FYAdSDK.getInstance().getAdPlace();
                event.shown=1;
                event.index=index;
                AdTracker.report(event);
                listener.onAdShown(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.APPLOVIN_BANNER,"");
            }
        });
    }

    /**
     * Asks the view for its next ad on the UI thread and reports a request event with the index;
     * the calls made inside this class pass -1. After release it does nothing, since bannerEnabled
     * is then false.
     */
    public void refreshBanner(final int index)
    {
        if(!bannerEnabled)
            return;
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerView.loadNextAd();
            }
        });
        // The request event is reported right away, before the load posted to the UI thread has
        // run.
        AdEventReport event=new AdEventReport();
        event.platform=FYAdSDK.AdPlatform.APPLOVIN.getValue();
        event.adPlatform=FYAdSDK.AdPlatform.APPLOVIN_BANNER.getValue();
        event.request=1;
        event.index=index;
        AdTracker.report(event);
    }
    /**
     * Guards prepareInterstitial so the dialog and its listeners are set up once;
     * loadInterstitialAd does nothing until it is true, and release clears it.
     */
    boolean interstitialInitialized=false;
    /**
     * Creates the interstitial dialog once and starts the first load; later calls return at once,
     * so any reload goes through loadInterstitialAd.
     */
    public void prepareInterstitial(int index)
    {
        if(interstitialInitialized)
            return;
        interstitialInitialized=true;
        if(interstitialDialog==null)
        {
            interstitialDialog=AppLovinInterstitialAd.create(AppLovinSdk.getInstance(FYAdSDK.getInstance().getActivity()), FYAdSDK.getInstance().getActivity());
            interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd ad) {
                    // The interstitial platform is recorded only when the dialog actually displays
                    // an ad.
                    FYAdSDK.getInstance().setInterstitialPlatform(FYAdSDK.AdPlatform.APPLOVIN_INTERSTITIAL.getValue());
                    listener.onAdShown(FYAdSDK.AdType.INTERSTITIAL,FYAdSDK.AdPlatform.APPLOVIN_INTERSTITIAL,"");
                }

                @Override
                public void adHidden(AppLovinAd ad) {
                    listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL,FYAdSDK.AdPlatform.APPLOVIN_INTERSTITIAL);
                    // Closing an interstitial starts loading the next one at once, with index -1.
                    loadInterstitialAd(-1);
                }
            });
        }
        loadInterstitialAd(index);
    }

    /**
     * Clears the held ad, asks the AppLovin ad service for the next interstitial and reports the
     * request at once. On success, the ad is kept for showInterstitial; on failure, the error code
     * reaches the listener as text.
     */
    public void loadInterstitialAd(int index)
    {
        if(!interstitialInitialized)return;
        interstitialAd=null;
        AppLovinSdk.getInstance(FYAdSDK.getInstance().getActivity()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                interstitialAd=ad;
                AdEventReport event = new AdEventReport();
                event.platform = FYAdSDK.AdPlatform.APPLOVIN.getValue();
                event.adPlatform = FYAdSDK.AdPlatform.APPLOVIN_INTERSTITIAL.getValue();
                event.loaded = 1;
                AdTracker.report(event);
                listener.onAdLoaded(FYAdSDK.AdType.INTERSTITIAL,FYAdSDK.AdPlatform.APPLOVIN_INTERSTITIAL,"");
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.onAdLoadFailed(FYAdSDK.AdType.INTERSTITIAL,FYAdSDK.AdPlatform.APPLOVIN_INTERSTITIAL,String.valueOf(errorCode),"");
            }
        });
        AdEventReport event = new AdEventReport();
        event.platform = FYAdSDK.AdPlatform.APPLOVIN.getValue();
        event.adPlatform = FYAdSDK.AdPlatform.APPLOVIN_INTERSTITIAL.getValue();
        event.placeId = FYAdSDK.getInstance().getAdPlace();
        event.request = 1;
        event.index=index;
        AdTracker.report(event);
    }

    /**
     * Shows the held ad through the dialog and reports a shown event with the index. When no ad is
     * held, either because none has loaded or a load is still running, the listener gets a close
     * with the NOAD platform instead.
     */
    public void showInterstitial(int index)
    {
        if(interstitialAd !=null) {
            interstitialDialog.showAndRender(interstitialAd);
            AdEventReport event = new AdEventReport();
            event.platform = FYAdSDK.AdPlatform.APPLOVIN.getValue();
            event.adPlatform = FYAdSDK.AdPlatform.APPLOVIN_INTERSTITIAL.getValue();
            event.placeId = FYAdSDK.getInstance().getAdPlace();
            event.shown = 1;
            event.index=index;
            AdTracker.report(event);
        }
        else
        {
            listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL,FYAdSDK.AdPlatform.NOAD);
        }
    }

    /**
     * Creates a new incentivized loader, starts its preload and stores it under the zone before
     * the load finishes, replacing any earlier loader for that zone. The request event is reported
     * at once, and the load result reaches the listener tagged with the zone.
     */
    public void loadRewardVideo(final int index, final String zone)
    {
        AppLovinIncentivizedInterstitial ad=AppLovinIncentivizedInterstitial.create(FYAdSDK.getInstance().getActivity());
        ad.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                listener.onAdLoaded(FYAdSDK.AdType.REWARDVIDEO,FYAdSDK.AdPlatform.APPLOVIN_REWARDVIDEO,zone);
                AdEventReport event = new AdEventReport();
                event.platform = FYAdSDK.AdPlatform.APPLOVIN.getValue();
                event.adPlatform = FYAdSDK.AdPlatform.APPLOVIN_REWARDVIDEO.getValue();
                event.placeId = FYAdSDK.getInstance().getAdPlace();
                event.loaded = 1;
                AdTracker.report(event);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.onAdLoadFailed(FYAdSDK.AdType.REWARDVIDEO,FYAdSDK.AdPlatform.APPLOVIN_REWARDVIDEO,String.valueOf(errorCode),zone);
            }
        });
        rewardedAds.put(zone,ad);
        AdEventReport event = new AdEventReport();
        event.platform = FYAdSDK.AdPlatform.APPLOVIN.getValue();
        event.adPlatform = FYAdSDK.AdPlatform.APPLOVIN_REWARDVIDEO.getValue();
        event.placeId = FYAdSDK.getInstance().getAdPlace();
        event.request = 1;
        event.index=index;
        AdTracker.report(event);
    }

    /**
     * Does nothing unless the zone has a loader whose ad is ready, so a call for an unknown or
     * still-loading zone is ignored. Otherwise, it records this platform as the reward platform
     * and shows the ad with reward, playback, display and click listeners.
     */
    public void showRewardVideo(final int index, final String zone)
    {
        AppLovinIncentivizedInterstitial ad=rewardedAds.get(zone);
        if(ad==null || !ad.isAdReadyToDisplay())return;
        FYAdSDK.getInstance().setRewardPlatform(FYAdSDK.AdPlatform.APPLOVIN_REWARDVIDEO.getValue());
        ad.show(FYAdSDK.getInstance().getActivity(), new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> response) {
                // Only a verified reward is passed on, with the value 1; over-quota, rejected,
                // failed-validation and declined outcomes send nothing.
                listener.onRewardResult(FYAdSDK.AdType.REWARDVIDEO,FYAdSDK.AdPlatform.APPLOVIN_REWARDVIDEO,1);
            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> response) {

            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> response) {

            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int responseCode) {

            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

            }
        }, new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                listener.onAdShown(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.APPLOVIN_REWARDVIDEO,zone);
                AdEventReport event = new AdEventReport();
                event.platform = FYAdSDK.AdPlatform.APPLOVIN.getValue();
                event.adPlatform = FYAdSDK.AdPlatform.APPLOVIN_REWARDVIDEO.getValue();
                event.placeId = FYAdSDK.getInstance().getAdPlace();
                event.shown = 1;
                AdTracker.report(event);
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                // The percent viewed runs from 0 to 100: only 100, meaning the video was fully
                // watched, counts as completed; for example 98 is not counted.
                if(percentViewed==100)
                {
                    AdEventReport event = new AdEventReport();
                    event.platform = FYAdSDK.AdPlatform.APPLOVIN.getValue();
                    event.adPlatform = FYAdSDK.AdPlatform.APPLOVIN_REWARDVIDEO.getValue();
                    event.placeId = FYAdSDK.getInstance().getAdPlace();
                    event.completed = 1;
                    AdTracker.report(event);
                }
                // Every playback end, complete or not, preloads a fresh ad for the same zone,
                // which replaces the stored loader.
                loadRewardVideo(index,zone);
            }
        }, new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {

            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO,FYAdSDK.AdPlatform.APPLOVIN_REWARDVIDEO);
            }
        }, new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                AdEventReport event = new AdEventReport();
                event.platform = FYAdSDK.AdPlatform.APPLOVIN.getValue();
                event.adPlatform = FYAdSDK.AdPlatform.APPLOVIN_REWARDVIDEO.getValue();
                event.placeId = FYAdSDK.getInstance().getAdPlace();
                event.clicked = 1;
                AdTracker.report(event);
            }
        });

        // Another shown event, this one carrying the index, is reported right after show is
        // called; the playback-start callback reports its own without the index.
        AdEventReport event = new AdEventReport();
        event.platform = FYAdSDK.AdPlatform.APPLOVIN.getValue();
        event.adPlatform = FYAdSDK.AdPlatform.APPLOVIN_REWARDVIDEO.getValue();
        event.placeId = FYAdSDK.getInstance().getAdPlace();
        event.shown = 1;
        event.index=index;
        AdTracker.report(event);
    }

    /**
     * On the UI thread, destroys the banner and drops all interstitial and reward state, so a
     * later loadBanner or prepareInterstitial starts over; the two timestamps are reset at once on
     * the calling thread.
     */
    public void release() {
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bannerView != null) {
                        bannerView.destroy();
                    }
                    bannerView = null;
                    bannerEnabled = false;
                    interstitialAd = null;
                    interstitialDialog = null;
                    interstitialInitialized = false;
                    if (rewardedAds != null) {
                        rewardedAds.clear();
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        lastLoadTime=-1;
        bannerShownTime=-1;
    }
}

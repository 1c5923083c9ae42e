/*
 * Drives Audience Network banner, native banner, interstitial, native interstitial and
 * rewarded-video ads for the SDK from a single lazily created instance. Load methods create a new
 * ad object and wire a listener that reports load, click and show events to AdTracker and to the
 * listener stored by initialize; each then starts the request and reports it. Banner-type loads
 * replace the held view only when the new ad arrives and redisplay it if FYAdSDK has that platform
 * marked for banners, while showBannerView, hideBannerView and detach do the shared view work on
 * the UI thread. Full-screen ads are checked for readiness on show, answered with a NOAD close
 * otherwise, and reloaded after being closed.
 */
package com.synodex.sdk.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import com.synodex.sdk.ads.model.AdEventReport;
import com.synodex.sdk.ads.util.AdTracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the Facebook Audience Network banner, native banner, interstitial, native interstitial
 * and rewarded-video flows behind one process-wide instance and forwards their outcomes to the
 * FYAdSDK listener and AdTracker.
 */
public class FacebookAdsManager {
    /**
     * Created on the first getInstance call; every caller then shares this object and the fields
     * below.
     */
    static FacebookAdsManager instance;
    FYAdSDK.AdStateListener listener;
    /**
     * The banner kept for display; it changes only in onAdLoaded of a newer load, so a failed
     * reload leaves the last good banner in place.
     */
    AdView bannerView;
    /**
     * Kept so it can be destroyed when a newer native banner loads; nativeBannerView is the row
     * built from it.
     */
    NativeBannerAd nativeBannerAd;
    View nativeBannerView;
    /**
     * Destroyed and replaced by each loadInterstitial, and destroyed and set to null by resume.
     */
    InterstitialAd interstitialAd;
    /**
     * Assigned only in onAdLoaded, and set to null when shown, before a reload and by resume, so
     * it holds at most one ad that finished loading and was not yet shown.
     */
    NativeAd nativeInterstitialAd;
    /**
     * The full-screen page on screen; set by showNativeInterstitial and cleared when its Close
     * button is pressed.
     */
    View nativeInterstitialView;

    /**
     * Wall-clock times of the last banner and native banner clicks; FYAdSDK reloads a banner only
     * when it was not clicked for a while.
     */
    long lastClickTime = 0;
    long nativeLastClickTime = 0;

    /**
     * One rewarded video per placement id; loading the same id again replaces the earlier entry.
     */
    Map<String, RewardedVideoAd> rewardedAds = new HashMap<>();

    /**
     * Synchronized so two threads calling it first cannot each create an instance; after that it
     * returns the stored one.
     */
    public static synchronized FacebookAdsManager getInstance() {
        if (instance == null)
            instance = new FacebookAdsManager();
        return instance;
    }

    /**
     * The listener must be set here before any load call, because every ad callback calls it
     * without a null check. The application normally initialises Audience Network already.
     */
    public void initialize(final Activity activity, FYAdSDK.AdStateListener listener) {
        this.listener = listener;
        // Initialisation is skipped when Audience Network reports it has already run for this
        // context.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds.initialize(activity);
        }
    }

    /**
     * The same record shape as the ADX manager uses, but with FBADS as the network; callers set a
     * single event flag to 1 before reporting.
     */
    AdEventReport newEvent(FYAdSDK.AdPlatform adPlatform) {
        AdEventReport event = new AdEventReport();
        event.platform = FYAdSDK.AdPlatform.FBADS.getValue();
        event.adPlatform = adPlatform.getValue();
        event.placeId = FYAdSDK.getInstance().getAdPlace();
        return event;
    }

    /**
     * Joins the error code and message with a space, so a code of 7 with message "x" gives "7 x".
     */
    String describe(AdError error) {
        return error.getErrorCode() + " " + error.getErrorMessage();
    }

    /**
     * Each call builds a new banner view; when its ad arrives it replaces the previous banner, on
     * screen too if that one was shown. Also used by FYAdSDK to refresh a banner nobody clicked.
     */
    public void loadBanner(final int index) {
        // The activity is read once on the calling thread and captured for the runnable, which
        // creates the view on the UI thread.
        final Activity activity = FYAdSDK.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call makes its own view, held as final so the callbacks below can compare
                // it with the banner already held.
                final AdView view = new AdView(activity, FYAdSDK.placeholderId1, AdSize.BANNER_HEIGHT_50);
                view.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A failed view is destroyed and never stored, so bannerView keeps
                        // pointing at the last banner that loaded.
                        view.destroy();
                        listener.onAdLoadFailed(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.FBADS_BANNER, describe(adError), "");
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // If the held view is this same view, it is left in place rather than
                        // being detached and destroyed.
                        if (bannerView != null && bannerView != view) {
                            // The old view is removed from the layout before it is destroyed, so
                            // no destroyed view stays on screen.
                            detach(bannerView);
                            bannerView.destroy();
                        }
                        bannerView = view;
                        AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_BANNER);
                        event.loaded = 1;
                        AdTracker.report(event);
                        // Redisplays only when FYAdSDK has the Facebook banner marked as the
                        // current banner platform; -1 is passed because no caller index applies to
                        // this show.
                        if (FYAdSDK.getInstance().getBannerPlatform() == FYAdSDK.AdPlatform.FBADS_BANNER.getValue()) {
                            showBanner(-1);
                        }
                        listener.onAdLoaded(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.FBADS_BANNER, "");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Epoch milliseconds from the wall clock, so changing the device clock
                        // also shifts the gap measured from this value.
                        lastClickTime = System.currentTimeMillis();
                        AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_BANNER);
                        event.clicked = 1;
                        AdTracker.report(event);
                        listener.onAdClicked(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.FBADS_BANNER, "");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // The impression is only logged; banner shows are reported by
                        // showBannerView instead.
                        AdLog.d(this, "FB banner impression " + ad.getPlacementId());
                    }
                });
                view.loadAd();
            }
        });
        // Reported from the calling thread, so it may be recorded before the posted runnable has
        // even created the view.
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_BANNER);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * Does nothing without a loaded banner or while the SDK has banners marked as not visible.
     */
    public void showBanner(final int index) {
        showBannerView(bannerView, FYAdSDK.AdPlatform.FBADS_BANNER, index);
    }

    /**
     * The same path as showBanner, applied to the native banner row; it does nothing until a
     * native banner has loaded.
     */
    public void showNativeBanner(final int index) {
        showBannerView(nativeBannerView, FYAdSDK.AdPlatform.FBADS_NATIVEBANNER, index);
    }

    /**
     * Shared by both banner kinds. It returns early when the view is missing or FYAdSDK's
     * bannerVisible is false. Otherwise, on the UI thread, it adds the view over the activity's
     * content at full width, wrapped height and FYAdSDK's banner gravity, records adPlatform as
     * the banner platform, then reports the show and tells the listener.
     */
    void showBannerView(final View view, final FYAdSDK.AdPlatform adPlatform, final int index) {
        if (view == null || !FYAdSDK.getInstance().bannerVisible)
            return;
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Detaching first lets the same view be added again; Android rejects adding a
                // child that still has a parent.
                detach(view);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = FYAdSDK.getInstance().getBannerPosition();
                FYAdSDK.getInstance().getActivity().addContentView(view, params);
                // This marker is what a later load of the same kind checks before redisplaying
                // itself.
                FYAdSDK.getInstance().setBannerPlatform(adPlatform.getValue());
                AdEventReport event = newEvent(adPlatform);
                event.shown = 1;
                event.index = index;
                AdTracker.report(event);
                listener.onAdShown(FYAdSDK.AdType.BANNER, adPlatform, "");
            }
        });
    }

    /**
     * Keeps the loaded banner so a later showBanner can put it back without a new request.
     */
    public void hideBanner() {
        hideBannerView(bannerView, FYAdSDK.AdPlatform.FBADS_BANNER);
    }

    /**
     * The same as hideBanner, applied to the native banner row.
     */
    public void hideNativeBanner() {
        hideBannerView(nativeBannerView, FYAdSDK.AdPlatform.FBADS_NATIVEBANNER);
    }

    /**
     * Does nothing without a view; on the UI thread the close is reported only when detach
     * actually removed the view, so hiding twice reports one close.
     */
    void hideBannerView(final View view, final FYAdSDK.AdPlatform adPlatform) {
        if (view == null)
            return;
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (detach(view)) {
                    AdLog.log(this, "FB remove banner " + view);
                    listener.onAdClosed(FYAdSDK.AdType.BANNER, adPlatform);
                }
            }
        });
    }

    /**
     * Removes the view from its parent, if it has one, and tells whether it had. UI thread only.
     */
    boolean detach(View view) {
        ViewGroup group = (ViewGroup) view.getParent();
        if (group == null)
            return false;
        group.removeView(view);
        return true;
    }

    /**
     * Each call loads a new native banner ad; when it arrives it replaces the previous native
     * banner, on screen too if that one was shown.
     */
    public void loadNativeBanner(final int index) {
        final Activity activity = FYAdSDK.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new NativeBannerAd per call, held in this local; the fields change only if
                // this ad loads.
                final NativeBannerAd ad = new NativeBannerAd(activity, FYAdSDK.placeholderId2);
                ad.setAdListener(new NativeAdListener() {
                    @Override
                    public void onError(Ad a, AdError adError) {
                        // A failed ad is destroyed and the fields are untouched, so any earlier
                        // native banner stays usable.
                        ad.destroy();
                        listener.onAdLoadFailed(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.FBADS_NATIVEBANNER, describe(adError), "");
                    }

                    @Override
                    public void onAdLoaded(Ad a) {
                        // The old row is detached and the old ad destroyed before this one takes
                        // their place; each loaded ad gets a freshly built row.
                        if (nativeBannerView != null) {
                            detach(nativeBannerView);
                        }
                        if (nativeBannerAd != null) {
                            nativeBannerAd.destroy();
                        }
                        nativeBannerAd = ad;
                        // The icon view receives the ad's icon through registerViewForInteraction,
                        // and the action button is the only view registered as clickable.
                        ImageView icon = new ImageView(activity);
                        Button action = new Button(activity);
                        // Passing null as onClose selects the horizontal banner row with no Close
                        // button.
                        nativeBannerView = buildNativeView(ad, icon, action, null);
                        ad.registerViewForInteraction(nativeBannerView, icon, Collections.singletonList((View) action));
                        AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_NATIVEBANNER);
                        event.loaded = 1;
                        AdTracker.report(event);
                        if (FYAdSDK.getInstance().getBannerPlatform() == FYAdSDK.AdPlatform.FBADS_NATIVEBANNER.getValue()) {
                            showNativeBanner(-1);
                        }
                        listener.onAdLoaded(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.FBADS_NATIVEBANNER, "");
                    }

                    @Override
                    public void onAdClicked(Ad a) {
                        nativeLastClickTime = System.currentTimeMillis();
                        AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_NATIVEBANNER);
                        event.clicked = 1;
                        AdTracker.report(event);
                        listener.onAdClicked(FYAdSDK.AdType.BANNER, FYAdSDK.AdPlatform.FBADS_NATIVEBANNER, "");
                    }

                    @Override
                    public void onLoggingImpression(Ad a) {
                        AdLog.d(this, "FB native banner impression " + a.getPlacementId());
                    }
                });
                ad.loadAd();
            }
        });
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_NATIVEBANNER);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * The ad's icon or media, its headline and the call-to-action button (which the caller
     * registers with the ad): one row for a banner, or a full-screen page with a Close button when
     * onClose is given.
     */
    View buildNativeView(NativeAdBase ad, View media, Button action, View.OnClickListener onClose) {
        Activity activity = FYAdSDK.getInstance().getActivity();
        LinearLayout layout = new LinearLayout(activity);
        // The orientation follows onClose: null gives a horizontal row, non-null a vertical page.
        layout.setOrientation(onClose == null ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        // Children are added in the order media, headline, call to action and then Close, which is
        // also the order in which they appear on screen.
        layout.addView(media);
        TextView title = new TextView(activity);
        title.setText(ad.getAdHeadline());
        layout.addView(title);
        action.setText(ad.getAdCallToAction());
        layout.addView(action);
        if (onClose != null) {
            Button close = new Button(activity);
            close.setText("Close");
            close.setOnClickListener(onClose);
            layout.addView(close);
        }
        return layout;
    }

    /**
     * Epoch milliseconds of the last banner click, or 0 if there was none since this instance was
     * created.
     */
    public long getLastClickTime() {
        return lastClickTime;
    }

    /**
     * Epoch milliseconds of the last native banner click, or 0 if there was none since this
     * instance was created.
     */
    public long getNativeLastClickTime() {
        return nativeLastClickTime;
    }

    /**
     * Always issues a new request, even when a loaded but unshown interstitial is held; that one
     * is destroyed first.
     */
    public void loadInterstitial(final int index) {
        // The previous ad is dropped before the request so showInterstitial sees nothing loaded
        // while it is pending or after it failed.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // The activity is read again from FYAdSDK for each load, so the ad is tied to whichever
        // activity is current at that moment.
        interstitialAd = new InterstitialAd(FYAdSDK.getInstance().getActivity(), FYAdSDK.fbInterstitialId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // The interstitial platform is recorded when the ad is actually displayed, not
                // when showInterstitial is called.
                FYAdSDK.getInstance().setInterstitialPlatform(FYAdSDK.AdPlatform.FBADS_INTERSTITIAL.getValue());
                listener.onAdShown(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.FBADS_INTERSTITIAL, "");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.FBADS_INTERSTITIAL);
                // The next one is requested at once so one is ready for the following show.
                loadInterstitial(-1);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The failed object stays in interstitialAd, so showInterstitial finds it not
                // loaded until the next load replaces it.
                listener.onAdLoadFailed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.FBADS_INTERSTITIAL, describe(adError), "");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_INTERSTITIAL);
                event.loaded = 1;
                AdTracker.report(event);
                listener.onAdLoaded(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.FBADS_INTERSTITIAL, "");
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_INTERSTITIAL);
                event.clicked = 1;
                AdTracker.report(event);
                listener.onAdClicked(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.FBADS_INTERSTITIAL, "");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AdLog.d(this, "FB interstitial impression " + ad.getPlacementId());
            }
        });
        // The load starts on the calling thread; the request event follows right after it.
        interstitialAd.loadAd();
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_INTERSTITIAL);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    public void showInterstitial(int index) {
        // With no ad or one not yet loaded, the listener still gets a close, with NOAD as the
        // platform, instead of no answer at all.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_INTERSTITIAL);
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
        // The new ad lives only in this local until it loads, so nativeInterstitialAd stays null
        // while the request is pending.
        final NativeAd ad = new NativeAd(FYAdSDK.getInstance().getActivity(), FYAdSDK.placeholderId3);
        ad.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad a, AdError adError) {
                // A failed ad is destroyed and never stored, so the field stays null and a show
                // takes the NOAD path.
                ad.destroy();
                listener.onAdLoadFailed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.FBADS_NATIVEINTERSTITIAL, describe(adError), "");
            }

            @Override
            public void onAdLoaded(Ad a) {
                // Stored only on success; the view is built later, at show time, unlike the native
                // banner whose row is built as soon as it loads.
                nativeInterstitialAd = ad;
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_NATIVEINTERSTITIAL);
                event.loaded = 1;
                AdTracker.report(event);
                listener.onAdLoaded(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.FBADS_NATIVEINTERSTITIAL, "");
            }

            @Override
            public void onAdClicked(Ad a) {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_NATIVEINTERSTITIAL);
                event.clicked = 1;
                AdTracker.report(event);
                listener.onAdClicked(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.FBADS_NATIVEINTERSTITIAL, "");
            }

            @Override
            public void onLoggingImpression(Ad a) {
                AdLog.d(this, "FB native interstitial impression " + a.getPlacementId());
            }
        });
        ad.loadAd();
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_NATIVEINTERSTITIAL);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    /**
     * Covers the screen with the native ad until its Close button is pressed; a native ad is shown
     * once, so the next show needs a new load.
     */
    public void showNativeInterstitial(final int index) {
        // Copied to a local and the field cleared before posting, so a second show arriving in the
        // meantime takes the NOAD path instead of showing the same ad twice.
        final NativeAd ad = nativeInterstitialAd;
        if (ad == null || !ad.isAdLoaded()) {
            listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.NOAD);
            return;
        }
        nativeInterstitialAd = null;
        FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = FYAdSDK.getInstance().getActivity();
                // A MediaView takes the media slot here, so the page shows the ad's main media
                // rather than an icon.
                MediaView media = new MediaView(activity);
                Button action = new Button(activity);
                // The Close listener captures this ad, so pressing Close destroys exactly the ad
                // that was shown.
                nativeInterstitialView = buildNativeView(ad, media, action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeNativeInterstitial(ad);
                    }
                });
                ad.registerViewForInteraction(nativeInterstitialView, media, Collections.singletonList((View) action));
                // Full width and full height, so the page covers the activity's content until it
                // is closed.
                activity.addContentView(nativeInterstitialView,
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                FYAdSDK.getInstance().setInterstitialPlatform(FYAdSDK.AdPlatform.FBADS_NATIVEINTERSTITIAL.getValue());
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_NATIVEINTERSTITIAL);
                event.shown = 1;
                event.index = index;
                AdTracker.report(event);
                listener.onAdShown(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.FBADS_NATIVEINTERSTITIAL, "");
            }
        });
    }

    /**
     * Runs from the Close button on the UI thread. It removes the page, destroys the ad, reports
     * the close and then requests the next native interstitial so one can be ready.
     */
    void closeNativeInterstitial(NativeAd ad) {
        detach(nativeInterstitialView);
        nativeInterstitialView = null;
        ad.destroy();
        listener.onAdClosed(FYAdSDK.AdType.INTERSTITIAL, FYAdSDK.AdPlatform.FBADS_NATIVEINTERSTITIAL);
        loadNativeInterstitial(-1);
    }

    public void loadRewardVideo(final int index, final String adId) {
        // A held video for this placement id, loaded or not, is destroyed before being replaced.
        RewardedVideoAd old = rewardedAds.get(adId);
        if (old != null) {
            old.destroy();
        }
        RewardedVideoAd ad = new RewardedVideoAd(FYAdSDK.getInstance().getActivity(), adId);
        ad.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad a, AdError adError) {
                // Unlike the banner and native formats, the failed ad is not destroyed here; it
                // stays in the map, where showRewardVideo finds it not loaded.
                listener.onAdLoadFailed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.FBADS_REWARDVIDEO, describe(adError), adId);
            }

            @Override
            public void onAdLoaded(Ad a) {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_REWARDVIDEO);
                event.loaded = 1;
                AdTracker.report(event);
                listener.onAdLoaded(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.FBADS_REWARDVIDEO, adId);
            }

            @Override
            public void onAdClicked(Ad a) {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_REWARDVIDEO);
                event.clicked = 1;
                AdTracker.report(event);
                listener.onAdClicked(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.FBADS_REWARDVIDEO, adId);
            }

            @Override
            public void onLoggingImpression(Ad a) {
                // For rewarded videos the impression callback serves as the shown signal; the
                // other formats only log their impressions.
                listener.onAdShown(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.FBADS_REWARDVIDEO, adId);
            }

            @Override
            public void onRewardedVideoCompleted() {
                AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_REWARDVIDEO);
                event.completed = 1;
                AdTracker.report(event);
                // The listener receives 1 whenever the video completes; no other result value is
                // ever sent from here.
                listener.onRewardResult(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.FBADS_REWARDVIDEO, 1);
            }

            @Override
            public void onRewardedVideoClosed() {
                listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.FBADS_REWARDVIDEO);
                // A rewarded video plays once, so a fresh one is loaded for the same placement.
                loadRewardVideo(index, adId);
            }
        });
        ad.loadAd();
        // Stored before the load finishes; showRewardVideo checks isAdLoaded, so an entry here
        // does not mean it can be shown yet.
        rewardedAds.put(adId, ad);
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_REWARDVIDEO);
        event.request = 1;
        event.index = index;
        AdTracker.report(event);
    }

    public void showRewardVideo(final int index, final String adId) {
        RewardedVideoAd ad = rewardedAds.get(adId);
        if (ad == null || !ad.isAdLoaded()) {
            listener.onAdClosed(FYAdSDK.AdType.REWARDVIDEO, FYAdSDK.AdPlatform.NOAD);
            return;
        }
        // The platform is recorded and the shown event reported right after show is called, while
        // the listener's onAdShown comes later from the impression callback.
        FYAdSDK.getInstance().setRewardPlatform(FYAdSDK.AdPlatform.FBADS_REWARDVIDEO.getValue());
        ad.show();
        AdEventReport event = newEvent(FYAdSDK.AdPlatform.FBADS_REWARDVIDEO);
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
        // Banners are left alone; only the full-screen ads are destroyed and forgotten.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (nativeInterstitialAd != null) {
            nativeInterstitialAd.destroy();
            nativeInterstitialAd = null;
        }
        // Each held video is destroyed before the map is cleared, whether it finished loading or
        // not.
        for (RewardedVideoAd ad : rewardedAds.values()) {
            ad.destroy();
        }
        rewardedAds.clear();
    }
}

/*
 * Stand-in for the AppLovin SDK in this project: a rewarded video with no video. preload loads
 * through the ad service, answering on the main thread. show, in one runnable on the main thread:
 * adDisplayed, videoPlaybackBegan, userRewardVerified, videoPlaybackEnded with the whole video
 * watched (100 percent viewed), then adHidden.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private final Context context;
    private AppLovinAd loadedAd;

    private AppLovinIncentivizedInterstitial(Context context) {
        this.context = context;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(context);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        loadedAd = null;
        AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                loadedAd = ad;
                if (listener != null) {
                    listener.adReceived(ad);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (listener != null) {
                    listener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return loadedAd != null;
    }

    /**
     * The context argument is ignored here and nothing opens; the AppLovin SDK uses it to open its
     * full-screen ad.
     */
    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        final AppLovinAd ad = loadedAd;
        if (ad == null) {
            return;
        }
        loadedAd = null;
        AppLovinAdView.shown(ad, clickListener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
                if (playbackListener != null) {
                    playbackListener.videoPlaybackBegan(ad);
                }
                if (rewardListener != null) {
                    rewardListener.userRewardVerified(ad, new HashMap<String, String>());
                }
                if (playbackListener != null) {
                    playbackListener.videoPlaybackEnded(ad, 100.0, true);
                }
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            }
        });
    }
}

/*
 * Stand-in for Facebook's Audience Network SDK in this project: a rewarded video with no video.
 * loadAd answers on the main thread; show logs the impression, completes the video (the reward)
 * and closes it, in one runnable on the main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener adListener;
    private boolean loaded = false;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        loaded = false;
        AudienceNetworkAds.answerLoad(this, adListener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        final RewardedVideoAdListener listener = adListener;
        AudienceNetworkAds.shown(this, listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoggingImpression(RewardedVideoAd.this);
                    listener.onRewardedVideoCompleted();
                    listener.onRewardedVideoClosed();
                }
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        loaded = false;
        adListener = null;
    }
}

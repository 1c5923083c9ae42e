/*
 * Stand-in for the Google Mobile Ads SDK in this project: a full-screen ad with no screen. loadAd
 * answers on the main thread; show opens and closes the ad in one runnable on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No check for an ad unit id here; the SDK throws IllegalStateException if none was set.
     */
    public void loadAd(AdRequest request) {
        final boolean fail = MobileAds.failLoads;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !fail;
                if (adListener == null) {
                    return;
                }
                if (fail) {
                    adListener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
                } else {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        MobileAds.lastShown = adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdClosed();
                }
            }
        });
    }
}

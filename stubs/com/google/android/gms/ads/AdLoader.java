/*
 * Stand-in for the Google Mobile Ads SDK in this project: a native ad loader. loadAd answers on the
 * main thread with a unified native ad whose headline is "Sponsored ad" and call to action
 * "Install", or with onAdFailedToLoad while MobileAds.failLoads is set. The ad's impression makes it
 * the last ad shown; its clicks go to the loader's AdListener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.loadedListener = builder.loadedListener;
        this.adListener = builder.adListener;
    }

    /**
     * The request and its extras are ignored here, so "npa" has no effect; the SDK sends them with
     * the ad request.
     */
    public void loadAd(AdRequest request) {
        final boolean fail = MobileAds.failLoads;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                if (loadedListener != null) {
                    loadedListener.onUnifiedNativeAdLoaded(new LoadedNativeAd(adListener));
                }
            }
        });
    }

    private static class LoadedNativeAd extends UnifiedNativeAd {
        private final AdListener adListener;

        LoadedNativeAd(AdListener adListener) {
            this.adListener = adListener;
        }

        @Override
        public String getHeadline() {
            return "Sponsored ad";
        }

        @Override
        public String getCallToAction() {
            return "Install";
        }

        @Override
        public void performClick(Bundle clickData) {
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public boolean recordImpression(Bundle impressionData) {
            MobileAds.lastShown = adListener;
            return true;
        }

        @Override
        public void destroy() {
            if (MobileAds.lastShown == adListener) {
                MobileAds.lastShown = null;
            }
        }
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.loadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}

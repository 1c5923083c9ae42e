/*
 * Stand-in for the Google Mobile Ads SDK in this project: an empty banner view. Each loadAd answers
 * on the main thread, onAdLoaded (the banner then counts as the last ad shown, for clickLastAd) or
 * onAdFailedToLoad while MobileAds.failLoads is set.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No check that size and ad unit id are set; the SDK throws IllegalStateException then.
     */
    public void loadAd(AdRequest request) {
        final boolean fail = MobileAds.failLoads;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (fail) {
                    adListener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
                } else {
                    MobileAds.lastShown = adListener;
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void resume() {
        // Nothing is playing or refreshing here, so there is nothing to resume.
    }
}

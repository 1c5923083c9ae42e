/*
 * Stand-in for the Google Mobile Ads SDK in this project: the callbacks of banners, interstitials
 * and native loaders, each empty by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}

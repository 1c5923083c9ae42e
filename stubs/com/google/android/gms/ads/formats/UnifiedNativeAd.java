/*
 * Stand-in for the Google Mobile Ads SDK in this project: a loaded native ad, as AdLoader builds
 * it. Its texts are plain; clicks and the impression are recorded through UnifiedNativeAdView.
 */
package com.google.android.gms.ads.formats;

import android.os.Bundle;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract void performClick(Bundle clickData);

    public abstract boolean recordImpression(Bundle impressionData);

    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}

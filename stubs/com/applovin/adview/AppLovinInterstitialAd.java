/*
 * Stand-in for the AppLovin SDK in this project: makes the interstitial dialog, which has no
 * screen. showAndRender displays and hides the ad in one runnable on the main thread; no click
 * listener can be set on it, so AppLovinSdk.clickLastAd does nothing for it.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {

    /**
     * Ignores sdk and context and opens nothing, unlike AppLovin's full-screen dialog.
     */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener displayListener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                this.displayListener = listener;
            }

            @Override
            public void showAndRender(final AppLovinAd ad) {
                AppLovinAdView.shown(ad, null);
                final AppLovinAdDisplayListener listener = displayListener;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.adDisplayed(ad);
                            listener.adHidden(ad);
                        }
                    }
                });
            }
        };
    }
}

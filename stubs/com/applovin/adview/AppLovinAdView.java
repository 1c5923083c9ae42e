/*
 * Stand-in for the AppLovin SDK in this project: an empty banner view. loadNextAd loads through
 * the ad service, answering on the main thread; a received banner counts as the last ad shown.
 * This class also keeps the last ad shown by any com.applovin.adview stand-in, for
 * AppLovinSdk.clickLastAd.
 */
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private static AppLovinAd lastShownAd;
    private static AppLovinAdClickListener lastShownClickListener;

    private final AppLovinAdSize adSize;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdViewEventListener eventListener;
    private boolean destroyed = false;

    public AppLovinAdView(AppLovinAdSize adSize, Context context) {
        super(context);
        this.adSize = adSize;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.loadListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        this.clickListener = listener;
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
        this.eventListener = listener;
    }

    /** A destroyed view loads nothing more, and answers nothing for a load still under way. */
    public void loadNextAd() {
        if (destroyed) {
            return;
        }
        AppLovinSdk.getInstance(getContext()).getAdService().loadNextAd(adSize, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                if (destroyed) {
                    return;
                }
                shown(ad, clickListener);
                if (loadListener != null) {
                    loadListener.adReceived(ad);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (!destroyed && loadListener != null) {
                    loadListener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    static void shown(AppLovinAd ad, AppLovinAdClickListener clickListener) {
        lastShownAd = ad;
        lastShownClickListener = clickListener;
    }

    /** Called by AppLovinSdk.clickLastAd. */
    private static void clickLastShown() {
        if (lastShownClickListener != null) {
            lastShownClickListener.adClicked(lastShownAd);
        }
    }
}

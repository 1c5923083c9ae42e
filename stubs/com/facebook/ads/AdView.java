/*
 * Stand-in for Facebook's Audience Network SDK in this project: an empty banner view. loadAd
 * answers on the main thread; a loaded banner counts as the last ad shown, for clickLastAd.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        AudienceNetworkAds.answerLoad(this, adListener, new Runnable() {
            @Override
            public void run() {
                AudienceNetworkAds.shown(AdView.this, adListener);
            }
        });
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}

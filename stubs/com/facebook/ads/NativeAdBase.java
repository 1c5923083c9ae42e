/*
 * Stand-in for Facebook's Audience Network SDK in this project: what native and native banner
 * ads share. A loaded ad's headline is "Sponsored ad" and its call to action "Install"; once its
 * view is registered for interaction, clicks on the registered views (the whole view when none is
 * listed) go to the listener, and the ad counts as the last ad shown, for clickLastAd.
 */
package com.facebook.ads;

import android.view.View;

import java.util.List;

public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private NativeAdListener adListener;
    private boolean loaded = false;

    NativeAdBase(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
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

    public String getAdHeadline() {
        return loaded ? "Sponsored ad" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    void register(View view, List<View> clickableViews) {
        final NativeAdListener listener = adListener;
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAdBase.this);
                }
            }
        };
        if (clickableViews == null || clickableViews.isEmpty()) {
            view.setOnClickListener(onClick);
        } else {
            for (View clickable : clickableViews) {
                clickable.setOnClickListener(onClick);
            }
        }
        AudienceNetworkAds.shown(this, listener);
    }

    @Override
    public void destroy() {
        loaded = false;
        adListener = null;
    }
}

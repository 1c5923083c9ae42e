/*
 * Stand-in for the Google Mobile Ads SDK in this project: the container of a native ad's views.
 * setNativeAd records the ad's impression and makes its call-to-action view click the ad.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View callToActionView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        this.headlineView = view;
    }

    public void setCallToActionView(View view) {
        this.callToActionView = view;
    }

    public void setNativeAd(final UnifiedNativeAd ad) {
        if (callToActionView != null) {
            callToActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.performClick(null);
                }
            });
        }
        // The impression counts at once here; the SDK waits until the view is on screen.
        ad.recordImpression(null);
    }
}

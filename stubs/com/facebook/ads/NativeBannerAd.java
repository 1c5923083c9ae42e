/*
 * Stand-in for Facebook's Audience Network SDK in this project: a native banner ad (see
 * NativeAdBase).
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(placementId);
    }

    public void registerViewForInteraction(View view, ImageView iconView, List<View> clickableViews) {
        // iconView is ignored here; the real ad shows its icon there.
        register(view, clickableViews);
    }
}

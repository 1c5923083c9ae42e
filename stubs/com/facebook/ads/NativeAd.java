/*
 * Stand-in for Facebook's Audience Network SDK in this project: a native ad (see NativeAdBase).
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        // mediaView is ignored here; the real ad draws its image or video there.
        register(view, clickableViews);
    }
}

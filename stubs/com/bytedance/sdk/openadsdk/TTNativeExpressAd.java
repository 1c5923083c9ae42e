/*
 * Stand-in for Pangle's TT ad SDK in this project: an express (SDK-drawn) banner or interstitial.
 * render answers on the main thread with the ad's view; showInteractionExpressAd opens and
 * dismisses an interstitial in one runnable on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

public interface TTNativeExpressAd {
    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setExpressInteractionListener(AdInteractionListener listener);

    void render();

    void showInteractionExpressAd(Activity activity);

    void destroy();

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}

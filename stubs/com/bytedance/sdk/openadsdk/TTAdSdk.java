/*
 * Stand-in for Pangle's TT ad SDK (open_ad_sdk) in this project: no network, no video. Every load
 * answers on the main thread, "loaded" unless a test or the start's nofill sets failLoads; an
 * express ad's render answers there too, with a view holding only a plain "Sponsored ad" text. A
 * show opens the ad (with its reward for a rewarded video) and closes it in one runnable on the
 * main thread; clickLastAd lets a test or the start's click command click the last express ad
 * rendered or shown, or the last video shown.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

/**
 * Every loader comes from one shared manager, and each load, render and show runs its callbacks
 * through post, so they arrive only after the calling method has returned; lastShownClick is the
 * one state all ad kinds share.
 */
public class TTAdSdk {
    /** Set by tests: while true, every load fails with a no-fill error. */
    public static boolean failLoads = false;

    static final int ERROR_CODE_NO_AD = 20001;
    /** The click callback of the last ad rendered or shown. */
    static Runnable lastShownClick;
    private static final TTAdManager adManager = new StandInAdManager();

    /**
     * Both arguments are ignored here, so no app id from the config is read or checked, unlike the
     * real SDK.
     */
    public static TTAdManager init(Context context, TTAdConfig config) {
        return adManager;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    /** Test hook: clicks the last express ad rendered or shown, or the last video shown, if any. */
    public static void clickLastAd() {
        if (lastShownClick != null) {
            lastShownClick.run();
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static class StandInAdManager implements TTAdManager {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new StandInAdNative(context);
        }
    }

    private static class StandInAdNative implements TTAdNative {
        private final Context context;

        StandInAdNative(Context context) {
            this.context = context;
        }

        @Override
        public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            loadExpressAd(true, listener);
        }

        @Override
        public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            loadExpressAd(false, listener);
        }

        private void loadExpressAd(final boolean banner, final NativeExpressAdListener listener) {
            final boolean fail = failLoads;
            post(new Runnable() {
                @Override
                public void run() {
                    if (fail) {
                        listener.onError(ERROR_CODE_NO_AD, "no ad");
                    } else {
                        listener.onNativeExpressAdLoad(Collections.<TTNativeExpressAd>singletonList(new StandInExpressAd(context, banner)));
                    }
                }
            });
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
            final boolean fail = failLoads;
            post(new Runnable() {
                @Override
                public void run() {
                    if (fail) {
                        listener.onError(ERROR_CODE_NO_AD, "no ad");
                    } else {
                        listener.onFullScreenVideoAdLoad(new StandInFullScreenVideoAd());
                        listener.onFullScreenVideoCached();
                    }
                }
            });
        }

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
            final boolean fail = failLoads;
            post(new Runnable() {
                @Override
                public void run() {
                    if (fail) {
                        listener.onError(ERROR_CODE_NO_AD, "no ad");
                    } else {
                        listener.onRewardVideoAdLoad(new StandInRewardVideoAd());
                        listener.onRewardVideoCached();
                    }
                }
            });
        }
    }

    private static class StandInExpressAd implements TTNativeExpressAd {
        private static final int INTERACTION_TYPE_BROWSER = 2;
        private final Context context;
        private final boolean banner;
        private ExpressAdInteractionListener listener;
        private View view;

        StandInExpressAd(Context context, boolean banner) {
            this.context = context;
            this.banner = banner;
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setExpressInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void render() {
            post(new Runnable() {
                @Override
                public void run() {
                    TextView text = new TextView(context);
                    text.setText("Sponsored ad");
                    view = text;
                    // A rendered banner is on screen; an interstitial is only once shown.
                    if (banner) {
                        lastShownClick = clickRunnable();
                    }
                    // The reported size is always 320 by 50, for banners and interstitials alike,
                    // whatever the AdSlot asked for.
                    listener.onRenderSuccess(view, 320, 50);
                }
            });
        }

        @Override
        public void showInteractionExpressAd(Activity activity) {
            lastShownClick = clickRunnable();
            final AdInteractionListener interactionListener = (AdInteractionListener) listener;
            post(new Runnable() {
                @Override
                public void run() {
                    interactionListener.onAdShow(view, INTERACTION_TYPE_BROWSER);
                    interactionListener.onAdDismiss();
                }
            });
        }

        /**
         * The body is empty here, so a destroyed ad keeps its listener and can still be clicked
         * through lastShownClick.
         */
        @Override
        public void destroy() {
        }

        private Runnable clickRunnable() {
            final ExpressAdInteractionListener clicked = listener;
            return new Runnable() {
                @Override
                public void run() {
                    clicked.onAdClicked(view, INTERACTION_TYPE_BROWSER);
                }
            };
        }
    }

    private static class StandInFullScreenVideoAd implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            final FullScreenVideoAdInteractionListener shown = listener;
            lastShownClick = new Runnable() {
                @Override
                public void run() {
                    shown.onAdVideoBarClick();
                }
            };
            post(new Runnable() {
                @Override
                public void run() {
                    shown.onAdShow();
                    shown.onVideoComplete();
                    shown.onAdClose();
                }
            });
        }
    }

    private static class StandInRewardVideoAd implements TTRewardVideoAd {
        private RewardAdInteractionListener listener;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            final RewardAdInteractionListener shown = listener;
            lastShownClick = new Runnable() {
                @Override
                public void run() {
                    shown.onAdVideoBarClick();
                }
            };
            post(new Runnable() {
                @Override
                public void run() {
                    shown.onAdShow();
                    shown.onVideoComplete();
                    // The reward is always verified, with amount 1 and an empty name, while the
                    // real SDK reports the result of its own reward check.
                    shown.onRewardVerify(true, 1, "");
                    shown.onAdClose();
                }
            });
        }
    }
}

/*
 * Stand-in for the MoPub SDK in this project: a banner with nothing drawn in it. loadAd answers on
 * the main thread, "loaded" unless MoPub.failLoads is set; a loaded banner counts as shown for
 * MoPub.clickLastAd.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mopub.common.MoPub;

public class MoPubView extends FrameLayout {
    private String adUnitId;
    private BannerAdListener bannerAdListener;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    public void loadAd() {
        final boolean fail = MoPub.failLoads;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final BannerAdListener listener = bannerAdListener;
                if (listener == null) {
                    return;
                }
                if (fail) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                    return;
                }
                // Unlike MoPub's banner, whose clicks come from touches on the ad, a click here
                // comes only through MoPub.clickLastAd, hooked up just before onBannerLoaded.
                MoPub.standInShown(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBannerClicked(MoPubView.this);
                    }
                });
                listener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    public void destroy() {
        bannerAdListener = null;
    }
}

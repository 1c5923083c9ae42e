/*
 * Stand-in for the MoPub SDK in this project: rewarded videos with no video. loadRewardedVideo
 * answers on the main thread, "loaded" unless MoPub.failLoads is set; showRewardedVideo starts the
 * video, completes it with a reward and closes it in one runnable on the main thread.
 */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener rewardedVideoListener;
    private static final Set<String> loaded = new HashSet<>();

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        final boolean fail = MoPub.failLoads;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    loaded.remove(adUnitId);
                    rewardedVideoListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                } else {
                    loaded.add(adUnitId);
                    rewardedVideoListener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        if (!loaded.remove(adUnitId)) {
            return;
        }
        final MoPubRewardedVideoListener listener = rewardedVideoListener;
        MoPub.standInShown(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoClicked(adUnitId);
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoStarted(adUnitId);
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), MoPubReward.success("", 1));
                listener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}

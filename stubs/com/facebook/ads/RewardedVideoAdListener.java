/*
 * Stand-in for Facebook's Audience Network SDK in this project: the callbacks of a rewarded video.
 */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}

/*
 * Stand-in for the Google Mobile Ads SDK in this project: the answer to a rewarded ad load.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}

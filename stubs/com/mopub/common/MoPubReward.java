/*
 * Stand-in for the MoPub SDK in this project: the reward given when a rewarded video completes.
 */
package com.mopub.common;

public class MoPubReward {
    private final boolean successful;

    private MoPubReward(boolean successful) {
        this.successful = successful;
    }

    /**
     * Label and amount are dropped here; MoPub's reward keeps them for getLabel and getAmount.
     */
    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(true);
    }

    public boolean isSuccessful() {
        return successful;
    }
}

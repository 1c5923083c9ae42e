/*
 * Stand-in for Facebook's Audience Network SDK in this project: the callbacks of an interstitial.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}

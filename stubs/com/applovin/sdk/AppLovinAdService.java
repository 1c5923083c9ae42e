/*
 * Stand-in for the AppLovin SDK in this project: the service that loads ads (see AppLovinSdk).
 */
package com.applovin.sdk;

public interface AppLovinAdService {
    void loadNextAd(AppLovinAdSize adSize, AppLovinAdLoadListener listener);
}

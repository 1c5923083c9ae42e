/*
 * Stand-in for the AppLovin SDK in this project: the ad sizes.
 */
package com.applovin.sdk;

public class AppLovinAdSize {
    /**
     * Only these two sizes exist here, while AppLovin's class also has LEADER and MREC.
     */
    public static final AppLovinAdSize BANNER = new AppLovinAdSize("BANNER");
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("INTER");

    private final String label;

    private AppLovinAdSize(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}

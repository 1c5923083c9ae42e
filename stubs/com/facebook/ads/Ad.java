/*
 * Stand-in for Facebook's Audience Network SDK in this project: what every ad format has.
 */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();

    void destroy();
}

/*
 * Stand-in for the Unity Ads SDK in this project: the listener that also hears clicks.
 */
package com.unity3d.ads;

public interface IUnityAdsExtendedListener extends IUnityAdsListener {
    void onUnityAdsClick(String placementId);
}

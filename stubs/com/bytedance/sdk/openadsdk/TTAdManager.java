/*
 * Stand-in for Pangle's TT ad SDK in this project: what TTAdSdk.init and getAdManager return, the
 * maker of ad loaders.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}

/*
 * Stand-in for the Vungle SDK in this project: the answer to Vungle.loadAd, given on the main
 * thread.
 */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {
    void onAdLoad(String id);

    void onError(String id, VungleException exception);
}

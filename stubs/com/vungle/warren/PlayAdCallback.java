/*
 * Stand-in for the Vungle SDK in this project: the events of one Vungle.playAd, given on the main
 * thread; a click shows only as isCTAClicked in onAdEnd.
 */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface PlayAdCallback {
    void onAdStart(String id);

    void onAdEnd(String id, boolean completed, boolean isCTAClicked);

    void onError(String id, VungleException exception);
}

/*
 * Stand-in for the Vungle SDK in this project: the answer to Vungle.init, given on the main thread.
 */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {
    void onSuccess();

    void onError(VungleException exception);

    void onAutoCacheAdAvailable(String placementId);
}

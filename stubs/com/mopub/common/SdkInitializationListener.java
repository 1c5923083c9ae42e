/*
 * Stand-in for the MoPub SDK in this project: the answer to MoPub.initializeSdk, given on the main
 * thread.
 */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}

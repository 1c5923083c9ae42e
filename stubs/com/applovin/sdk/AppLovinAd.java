/*
 * Stand-in for the AppLovin SDK in this project: a loaded ad, with nothing to read from it.
 */
package com.applovin.sdk;

public interface AppLovinAd {
}

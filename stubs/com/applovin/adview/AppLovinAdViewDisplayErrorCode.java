/*
 * Stand-in for the AppLovin SDK in this project: why a banner failed to display; the stand-in
 * never fails to display, so no code is defined.
 */
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode {
}

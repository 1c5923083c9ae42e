/*
 * Stand-in for Facebook's Audience Network SDK in this project: the listener of native ads, with
 * nothing beyond the common callbacks that this project uses.
 */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
}

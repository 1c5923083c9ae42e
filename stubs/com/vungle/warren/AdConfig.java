/*
 * Stand-in for the Vungle SDK in this project: the play settings of Vungle.playAd; the defaults
 * are all the manager uses, so it holds nothing.
 */
package com.vungle.warren;

public class AdConfig {
    public AdConfig() {
    }
}

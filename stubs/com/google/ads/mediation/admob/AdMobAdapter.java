/*
 * Stand-in for the Google Mobile Ads SDK in this project: only the key under which AdMob's own
 * network extras (such as "npa") travel on an AdRequest.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}

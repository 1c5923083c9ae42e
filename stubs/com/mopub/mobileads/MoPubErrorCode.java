/*
 * Stand-in for the MoPub SDK in this project: why a load failed; the stand-ins only ever fail for
 * lack of fill.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}

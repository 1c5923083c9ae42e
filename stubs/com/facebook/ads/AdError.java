/*
 * Stand-in for Facebook's Audience Network SDK in this project: a load error; the stand-ins only
 * ever fail with no fill.
 */
package com.facebook.ads;

public class AdError {
    /**
     * Package-private here; public in the real SDK.
     */
    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

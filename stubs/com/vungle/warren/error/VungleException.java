/*
 * Stand-in for the Vungle SDK in this project: the error of a failed init, load or play, with the
 * SDK's numeric code.
 */
package com.vungle.warren.error;

public class VungleException extends Exception {
    private final int code;

    public VungleException(int code) {
        super("Vungle error " + code);
        this.code = code;
    }

    public int getExceptionCode() {
        return code;
    }
}

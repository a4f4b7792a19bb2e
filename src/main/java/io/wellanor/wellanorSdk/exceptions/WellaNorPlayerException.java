/*
 * Non-API exception built from a player error code. Code 102 maps to an initialization failure and
 * every other code to the unknown-error message; no Response or error details are involved.
 */
package io.wellanor.wellanorSdk.exceptions;

public class WellaNorPlayerException extends WellaNorException {

    public WellaNorPlayerException(int errorCode) {
        super(errorCode, getMessageForErrorCode(errorCode));
    }

    private static String getMessageForErrorCode(int errorCode) {
        switch (errorCode) {
            case 102:
                return "Error initializing player.";
            default:
                return "An unknown error occurred.";
        }
    }

}

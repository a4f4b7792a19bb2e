/*
 * API exception built from a code, a message and a details object instead of a Response. For this
 * reason getErrorDetails stays null, and the details are read through getDebugDetails.
 */
package io.wellanor.wellanorSdk.exceptions;

import io.wellanor.wellanorSdk.WellaNorVerificationErrorDetails;

public class WellaNorVerificationException extends WellaNorApiException {

    private WellaNorVerificationErrorDetails mDetails;

    public WellaNorVerificationException(int errorCode, String message, WellaNorVerificationErrorDetails details) {
        super(errorCode, message);
        mDetails = details;
    }

    public WellaNorVerificationErrorDetails getDebugDetails() {
        return mDetails;
    }

}

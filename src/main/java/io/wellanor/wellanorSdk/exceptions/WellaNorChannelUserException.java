/*
 * Exception for operations on users within a channel that extends the API exception directly, not
 * the channel one. A 404 therefore reads "Channel or user not found." and a 403 gets the general
 * not-authorized text. Its protected constructor serves the remove and update subclasses.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorChannelUserException extends WellaNorApiException {

    protected WellaNorChannelUserException(int errorCode, String message, Response response) {
        super(errorCode, message, response);
    }

    public WellaNorChannelUserException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_FOUND:
                return "Channel or user not found.";
            default:
                return WellaNorApiException.getErrorMessage(errorCode);
        }
    }

}

/*
 * Channel exception for opening a direct channel whose 403 message says the user may not message
 * the requested user. A 404 keeps "Channel not found." and other codes use the API table.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorCreateDirectChannelException extends WellaNorChannelException {

    public WellaNorCreateDirectChannelException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_AUTHORIZED:
                return "The authenticated user is not authorized to message the requested user.";
            default:
                return WellaNorChannelException.getErrorMessage(errorCode);
        }
    }

}

/*
 * Channel exception for channel creation whose 403 message says the user may not create channels.
 * A 404 still reads "Channel not found." and other codes use the general API messages.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorCreateChannelException extends WellaNorChannelException {

    public WellaNorCreateChannelException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_AUTHORIZED:
                return "The authenticated user is not authorized to create new channels.";
            default:
                return WellaNorChannelException.getErrorMessage(errorCode);
        }
    }

}

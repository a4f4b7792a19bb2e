/*
 * Channel exception for channel updates whose 403 message says the user may not update the
 * channel. A 404 keeps "Channel not found." and other codes use the API table.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorUpdateChannelException extends WellaNorChannelException {

    public WellaNorUpdateChannelException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_AUTHORIZED:
                return "The authenticated user is not authorized to update the requested channel.";
            default:
                return WellaNorChannelException.getErrorMessage(errorCode);
        }
    }

}

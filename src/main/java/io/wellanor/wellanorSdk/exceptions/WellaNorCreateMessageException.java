/*
 * Channel exception for posting messages whose 403 message says the user may not create messages
 * in the channel. A 404 keeps "Channel not found." and other codes fall to the general API
 * messages.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorCreateMessageException extends WellaNorChannelException {

    public WellaNorCreateMessageException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_AUTHORIZED:
                return "The authenticated user is not authorized to create messages in the requested channel.";
            default:
                return WellaNorChannelException.getErrorMessage(errorCode);
        }
    }

}

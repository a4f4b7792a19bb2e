/*
 * Channel-user exception for updating users in a channel. A 403 gets update wording, a 404 reads
 * "Channel or user not found." and other codes use the general messages.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorUpdateChannelUserException extends WellaNorChannelUserException {

    public WellaNorUpdateChannelUserException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_AUTHORIZED:
                return "The authenticated user is not authorized to update users in the requested channel.";
            default:
                return WellaNorChannelUserException.getErrorMessage(errorCode);
        }
    }

}

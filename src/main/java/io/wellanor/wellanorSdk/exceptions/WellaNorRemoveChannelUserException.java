/*
 * Channel-user exception for removing users. A 403 gets removal wording, a 404 reads "Channel or
 * user not found." and other codes use the general API messages.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorRemoveChannelUserException extends WellaNorChannelUserException {

    public WellaNorRemoveChannelUserException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_AUTHORIZED:
                return "The authenticated user is not authorized to remove users from the requested channel.";
            default:
                return WellaNorChannelUserException.getErrorMessage(errorCode);
        }
    }

}

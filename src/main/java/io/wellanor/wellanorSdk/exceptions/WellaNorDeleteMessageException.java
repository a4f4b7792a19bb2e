/*
 * Message exception for deletion: a 403 gets a delete-specific message. Other codes go through the
 * message exception's table, so a 404 reads "Message not found." and the rest use the general API
 * messages.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorDeleteMessageException extends WellaNorMessageException {

    public WellaNorDeleteMessageException(Response response) {
        super(response.code(), getCreateChannelErrorMessage(response.code()), response);
    }

    private static String getCreateChannelErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_AUTHORIZED:
                return "The authenticated user is not authorized to delete the requested message.";
            default:
                return WellaNorMessageException.getErrorMessage(errorCode);
        }
    }

}

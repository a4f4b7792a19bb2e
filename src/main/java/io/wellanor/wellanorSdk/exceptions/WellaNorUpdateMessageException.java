/*
 * Message exception for message updates whose 403 message says the user may not update it. A 404
 * keeps "Message not found." and other codes use the API table.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorUpdateMessageException extends WellaNorMessageException {

    public WellaNorUpdateMessageException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_AUTHORIZED:
                return "The authenticated user is not authorized to update the requested message.";
            default:
                return WellaNorMessageException.getErrorMessage(errorCode);
        }
    }

}

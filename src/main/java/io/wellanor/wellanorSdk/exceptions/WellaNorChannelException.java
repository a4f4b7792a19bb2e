/*
 * Base exception for channel API failures: it maps 403 and 404 to channel wording and sends other
 * codes to the WellaNorApiException table. Subclasses use the protected constructor, and their
 * lookups fall back here directly or through WellaNorChannelAccessException.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorChannelException extends WellaNorApiException {

    protected WellaNorChannelException(int errorCode, String message, Response response) {
        super(errorCode, message, response);
    }

    public WellaNorChannelException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    /**
     * Example: 404 gives "Channel not found." while 422 gives the general validation message.
     */
    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_AUTHORIZED:
                return "The authenticated user is not authorized to view the requested channel.";
            case WellaNorApiException.API_ERROR_NOT_FOUND:
                return "Channel not found.";
            default:
                return WellaNorApiException.getErrorMessage(errorCode);
        }
    }

}

/*
 * Base exception for message API failures that maps 403 and 404 to message wording and sends other
 * codes to the API table. Its protected constructor serves the update and delete subclasses, whose
 * lookups fall back to this one.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorMessageException extends WellaNorApiException {

    protected WellaNorMessageException(int errorCode, String message, Response response) {
        super(errorCode, message, response);
    }

    public WellaNorMessageException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    /**
     * Example: 404 gives "Message not found." and 413 gives the entity-too-large text.
     */
    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_AUTHORIZED:
                return "The authenticated user is not authorized to view messages for the associated channel.";
            case WellaNorApiException.API_ERROR_NOT_FOUND:
                return "Message not found.";
            default:
                return WellaNorApiException.getErrorMessage(errorCode);
        }
    }
}

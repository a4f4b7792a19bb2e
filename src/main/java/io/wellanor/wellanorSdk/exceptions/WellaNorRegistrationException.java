/*
 * API exception for user registration. A 403 means registration is not allowed or the
 * application's user limit is reached; other codes use the general messages.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorRegistrationException extends WellaNorApiException {

    public WellaNorRegistrationException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_AUTHORIZED:
                return "Not authorized to register users or the user limit has been reached for the current application.";
            default:
                return WellaNorApiException.getErrorMessage(errorCode);
        }
    }

}

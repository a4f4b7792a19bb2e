/*
 * API exception for reading a user. A 403 says the user may not view them, a 404 reads "User not
 * found." and other codes fall to the general API messages.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorUserException extends WellaNorApiException {

    public WellaNorUserException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_AUTHORIZED:
                return "The authenticated user is not authorized to view the requested user.";
            case WellaNorApiException.API_ERROR_NOT_FOUND:
                return "User not found.";
            default:
                return WellaNorApiException.getErrorMessage(errorCode);
        }
    }

}

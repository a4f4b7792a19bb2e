/*
 * API exception for login where 401 means a wrong username and password pair. Other codes,
 * including 400 for a missing or invalid token, use the general messages.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorLoginException extends WellaNorApiException {

    public WellaNorLoginException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_INVALID_USER:
                return "Login failed. Invalid username and password combination.";
            default:
                return WellaNorApiException.getErrorMessage(errorCode);
        }
    }

}

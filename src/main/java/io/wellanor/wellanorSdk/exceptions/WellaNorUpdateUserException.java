/*
 * API exception for user updates. A 403 gets update wording, while a 404 and every other code use
 * the general API messages because the user exception is not its parent.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorUpdateUserException extends WellaNorApiException {

    public WellaNorUpdateUserException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_AUTHORIZED:
                return "The authenticated user is not authorized to update the requested user.";
            default:
                return WellaNorApiException.getErrorMessage(errorCode);
        }
    }

}

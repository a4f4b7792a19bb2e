/*
 * Access exception for managing channel access whose 403 message says the user may not manage
 * access. Other codes go through the access and channel tables, so a 404 reads "Channel not
 * found."
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorManageChannelAccessException extends WellaNorChannelAccessException {

    public WellaNorManageChannelAccessException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_AUTHORIZED:
                return "The authenticated user is not authorized to manage access to the requested channel.";
            default:
                return WellaNorChannelAccessException.getErrorMessage(errorCode);
        }
    }

}

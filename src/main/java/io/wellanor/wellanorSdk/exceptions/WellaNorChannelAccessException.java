/*
 * Channel exception whose 403 message speaks of viewing access requests; other codes fall through
 * to the channel messages and then to the general API ones. The protected constructor lets the
 * join and manage-access subclasses supply their own text while keeping this lookup as their
 * fallback.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorChannelAccessException extends WellaNorChannelException {

    protected WellaNorChannelAccessException(int errorCode, String message, Response response) {
        super(errorCode, message, response);
    }

    public WellaNorChannelAccessException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_AUTHORIZED:
                return "The authenticated user is not authorized to view access requests for the requested channel.";
            default:
                return WellaNorChannelException.getErrorMessage(errorCode);
        }
    }

}

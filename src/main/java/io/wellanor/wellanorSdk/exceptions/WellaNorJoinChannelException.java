/*
 * Access exception for joining a channel. A 404 means the channel is missing or the user is not
 * invited, while a 403 keeps the access-request message from WellaNorChannelAccessException.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorJoinChannelException extends WellaNorChannelAccessException {

    public WellaNorJoinChannelException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_FOUND:
                return "Channel not found or user is not invited to the requested channel.";
            default:
                return WellaNorChannelAccessException.getErrorMessage(errorCode);
        }
    }

}

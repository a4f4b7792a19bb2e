/*
 * Channel exception for subscription requests. A 404 is explained as a missing channel or
 * non-membership, while other codes, 403 included, use the channel messages and then the general
 * API ones.
 */
package io.wellanor.wellanorSdk.exceptions;

import retrofit.Response;

public class WellaNorChannelSubscriptionException extends WellaNorChannelException {

    public WellaNorChannelSubscriptionException(Response response) {
        super(response.code(), getErrorMessage(response.code()), response);
    }

    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_NOT_FOUND:
                return "Channel not found or the authenticated user is not a member of the requested channel.";
            default:
                return WellaNorChannelException.getErrorMessage(errorCode);
        }
    }

}

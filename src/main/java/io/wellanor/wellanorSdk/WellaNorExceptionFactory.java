/*
 * Builds the exception for a failed API call, choosing a WellaNorApiException subclass from the
 * kind of event the call belonged to. Besides the event type, the only input is the Retrofit
 * response, which every branch passes unchanged to the chosen constructor. Any event type without
 * a dedicated subclass falls back to the base class.
 */
package io.wellanor.wellanorSdk;

import io.wellanor.wellanorSdk.exceptions.WellaNorApiException;
import io.wellanor.wellanorSdk.exceptions.WellaNorChannelAccessException;
import io.wellanor.wellanorSdk.exceptions.WellaNorChannelException;
import io.wellanor.wellanorSdk.exceptions.WellaNorChannelSubscriptionException;
import io.wellanor.wellanorSdk.exceptions.WellaNorChannelUserException;
import io.wellanor.wellanorSdk.exceptions.WellaNorCreateChannelException;
import io.wellanor.wellanorSdk.exceptions.WellaNorCreateDirectChannelException;
import io.wellanor.wellanorSdk.exceptions.WellaNorCreateMessageException;
import io.wellanor.wellanorSdk.exceptions.WellaNorDeleteChannelException;
import io.wellanor.wellanorSdk.exceptions.WellaNorDeleteMessageException;
import io.wellanor.wellanorSdk.exceptions.WellaNorJoinChannelException;
import io.wellanor.wellanorSdk.exceptions.WellaNorLoginException;
import io.wellanor.wellanorSdk.exceptions.WellaNorManageChannelAccessException;
import io.wellanor.wellanorSdk.exceptions.WellaNorMessageException;
import io.wellanor.wellanorSdk.exceptions.WellaNorRegistrationException;
import io.wellanor.wellanorSdk.exceptions.WellaNorRemoveChannelUserException;
import io.wellanor.wellanorSdk.exceptions.WellaNorUpdateChannelException;
import io.wellanor.wellanorSdk.exceptions.WellaNorUpdateChannelUserException;
import io.wellanor.wellanorSdk.exceptions.WellaNorUpdateMessageException;
import io.wellanor.wellanorSdk.exceptions.WellaNorUpdateUserException;
import io.wellanor.wellanorSdk.exceptions.WellaNorUserException;

import retrofit.Response;

/**
 * Keeps no fields, so one instance can serve any number of calls.
 */
class WellaNorExceptionFactory {
    /**
     * Never returns null; a null eventType throws NullPointerException at the ordinal() call
     * before any exception is built.
     */
    WellaNorApiException createApiException(Response apiResponse, EventType eventType) {
        WellaNorApiException apiException;

        // The mapping follows the declaration order of the EventType constants, not their names.
        // For example, ordinal 0 yields a login exception, ordinal 4 a channel subscription
        // exception and ordinal 19 an update-user exception. Inserting, removing or reordering
        // constants in EventType shifts every case after the change, so this switch must be kept
        // in step with that enum.
        switch (eventType.ordinal()) {
            case 0:
                apiException = new WellaNorLoginException(apiResponse);
                break;
            case 1:
                apiException = new WellaNorChannelException(apiResponse);
                break;
            case 2:
                apiException = new WellaNorChannelAccessException(apiResponse);
                break;
            case 3:
                apiException = new WellaNorManageChannelAccessException(apiResponse);
                break;
            case 4:
                apiException = new WellaNorChannelSubscriptionException(apiResponse);
                break;
            case 5:
                apiException = new WellaNorChannelUserException(apiResponse);
                break;
            case 6:
                apiException = new WellaNorUpdateChannelUserException(apiResponse);
                break;
            case 7:
                apiException = new WellaNorCreateChannelException(apiResponse);
                break;
            case 8:
                apiException = new WellaNorJoinChannelException(apiResponse);
                break;
            case 9:
                apiException = new WellaNorUpdateChannelException(apiResponse);
                break;
            case 10:
                apiException = new WellaNorDeleteChannelException(apiResponse);
                break;
            case 11:
                apiException = new WellaNorRemoveChannelUserException(apiResponse);
                break;
            case 12:
                apiException = new WellaNorCreateDirectChannelException(apiResponse);
                break;
            case 13:
                apiException = new WellaNorMessageException(apiResponse);
                break;
            case 14:
                apiException = new WellaNorCreateMessageException(apiResponse);
                break;
            case 15:
                apiException = new WellaNorUpdateMessageException(apiResponse);
                break;
            case 16:
                apiException = new WellaNorDeleteMessageException(apiResponse);
                break;
            case 17:
                apiException = new WellaNorRegistrationException(apiResponse);
                break;
            case 18:
                apiException = new WellaNorUserException(apiResponse);
                break;
            case 19:
                apiException = new WellaNorUpdateUserException(apiResponse);
                break;
            // Ordinals 20 and above get the plain WellaNorApiException, so a newly appended
            // EventType constant works without a matching case but loses the specific type.
            default:
                apiException = new WellaNorApiException(apiResponse);
                break;
        }

        return apiException;
    }
}

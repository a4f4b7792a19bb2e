/*
 * Holds one page of a user's messages with their cursors and a next-page flag; the lists start
 * empty, and success means there are no errors.
 */
package io.wellanor.wellanorSdk;

import io.wellanor.wellanorSdk.exceptions.WellaNorApiException;

import java.util.ArrayList;
import java.util.List;

public class WellaNorUserMessageResponse extends GraphQLResponseData {
    public boolean isNextPageAvailable;
    public List<GraphQLError> errors;
    public List<String> cursors;
    public List<WellaNorMessage> messages;

    public WellaNorUserMessageResponse() {
        super();
        this.isNextPageAvailable = false;
        this.errors = new ArrayList<GraphQLError>();
        this.cursors = new ArrayList<String>();
        this.messages = new ArrayList<WellaNorMessage>();
    }

    public WellaNorApiException getErrorAsException() {
        // Returns null when there are no errors; otherwise it returns one exception built from
        // code 500, whatever the errors say.
        return this.errors.isEmpty() ? null : new WellaNorApiException(500, null);
    }

    public boolean isSuccessful() {
        return this.errors.isEmpty();
    }
}

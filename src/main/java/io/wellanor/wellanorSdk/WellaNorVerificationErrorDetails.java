package io.wellanor.wellanorSdk;

/**
 * Structured details of a failed GraphQL request. Both values may be null.
 */
public class WellaNorVerificationErrorDetails {
    public final String code;
    public final String message;

    public WellaNorVerificationErrorDetails(String code, String message) {
        this.code = code;
        this.message = message;
    }
}

/*
 * Root checked exception of the SDK that pairs a message with an integer error code. Wrapping a
 * Throwable sets the code to ERROR_UNKNOWN, which is -1.
 */
package io.wellanor.wellanorSdk.exceptions;

public class WellaNorException extends Exception {

    public static final int ERROR_UNKNOWN = -1;

    protected int mErrorCode;

    public WellaNorException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }
    public WellaNorException(Throwable throwable) {
        super(throwable);
        mErrorCode = ERROR_UNKNOWN;
    }

    public int getErrorCode() { return mErrorCode; }

}

/*
 * Non-API exception built from a recorder error code. The constants name the five codes it knows,
 * and the constructor picks the message from the code, so getErrorCode returns the value that was
 * passed in. Codes outside the five get the unknown-error text.
 */
package io.wellanor.wellanorSdk.exceptions;

public class WellaNorRecorderException extends WellaNorException {

    public static final int FAILED_TO_INITIALIZE = 103;
    public static final int RECORDER_IS_BUSY = 203;
    public static final int UPLOADED_FAILED = 303;
    public static final int UPLOAD_CONNECTION_TIMEOUT = 601;
    public static final int UPLOAD_TIMEOUT = 602;

    public WellaNorRecorderException(int errorCode) {
        super(errorCode, getMessageForErrorCode(errorCode));
    }

    private static String getMessageForErrorCode(int errorCode) {
        switch (errorCode) {
            // The cases repeat the literal values of the constants above, so changing a constant
            // without its case sends that code to the unknown-error message.
            case 103:
                return "Failed to initialize the recorder.";
            case 203:
                return "The recorder is currently busy.";
            case 303:
                return "Upload failed.";
            case 601:
                return "Upload request timed out.";
            case 602:
                return "Upload failed to start within set timeout period.";
            default:
                return "An unknown error occurred.";
        }
    }

}

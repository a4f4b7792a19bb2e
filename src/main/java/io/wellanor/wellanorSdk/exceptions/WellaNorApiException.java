/*
 * Exception for failed API calls that carries an HTTP status code, a default message chosen from
 * that code, and optional details read from the error body of a Retrofit Response. Subclasses pass
 * their own text and the response to the three-argument constructor. Their static getErrorMessage
 * methods hide this one and fall back to it for codes they don't handle, so each lookup walks up
 * the class chain until a case matches.
 */
package io.wellanor.wellanorSdk.exceptions;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Response;

public class WellaNorApiException extends WellaNorException {

    public static final int API_ERROR_VALIDATION = 422;
    public static final int API_ERROR_REQUEST_ENTITY = 413;
    public static final int API_ERROR_NOT_FOUND = 404;
    public static final int API_ERROR_NOT_AUTHORIZED = 403;
    public static final int API_ERROR_INVALID_USER = 401;
    public static final int API_ERROR_AUTHENTICATION_TOKEN = 400;
    public static final int API_ERROR_UNKOWN = 500;

    /**
     * Null when the exception is built without a Response, when the error body is absent, or when
     * it cannot be read or parsed as a JSON object.
     */
    protected String mErrorDetails;

    public WellaNorApiException(int errorCode) {
        super(errorCode, getErrorMessage(errorCode));
    }
    public WellaNorApiException(int errorCode, String message) { super(errorCode, message); }
    public WellaNorApiException(int errorCode, String message, Response response) {
        super(errorCode, message);
        mErrorDetails = parseResponseErrorBody(response);
    }
    public WellaNorApiException(Response response) {
        super(response.code(), getErrorMessage(response.code()));
        mErrorDetails = parseResponseErrorBody(response);
    }

    /**
     * Example: 413 gives the entity-too-large text, while 500 or an unlisted code such as 418
     * falls to the unknown-error message.
     */
    protected static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case WellaNorApiException.API_ERROR_REQUEST_ENTITY:
                return "Request entity is too large.";
            case WellaNorApiException.API_ERROR_AUTHENTICATION_TOKEN:
                return "Authentication token is missing or invalid. Check error details for more information.";
            case WellaNorApiException.API_ERROR_VALIDATION:
                return "Validation error. Check error details for more information.";
            case WellaNorApiException.API_ERROR_INVALID_USER:
                return "A user must be logged in to perform the requested operation.";
            case WellaNorApiException.API_ERROR_NOT_AUTHORIZED:
                return "The current user is not authorized to perform the requested operation.";
            case WellaNorApiException.API_ERROR_NOT_FOUND:
                return "The requested resource could not be found.";
            default:
                return "An unknown error occurred.";
        }
    }

    private static String parseResponseErrorBody(Response response) {
        String errorMessage = null;
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            // Read and parse failures are swallowed, so a bad body leaves the details null instead
            // of replacing this exception.
            try {
                String responseContent = errorBody.string();
                JSONObject errorMessageObject = new JSONObject(responseContent);
                // A body of {"error":"bad name"} yields "bad name"; any other JSON object yields
                // its whole serialized text.
                errorMessage = errorMessageObject.has("error") ? errorMessageObject.getString("error") : errorMessageObject.toString();
            } catch (IOException | JSONException e) {
            }
        }
        return errorMessage;
    }

    public String getErrorDetails() { return mErrorDetails; }

}

/*
 * Response data for the startPhoneNumberVerification request: parse hands that key and a type
 * token to GraphQLResponse.parse, and Gson fills success, a Boolean that stays null when absent.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class WellaNorVerificationRequestResponse extends GraphQLResponseData {
    private static final String REQUEST = "startPhoneNumberVerification";

    @SerializedName("success") public Boolean success;

    static GraphQLResponse<WellaNorVerificationRequestResponse> parse(JsonObject jsonObject) {
        return GraphQLResponse.parse(REQUEST,
            jsonObject,
            new TypeToken<WellaNorVerificationRequestResponse>(){});
    }
}

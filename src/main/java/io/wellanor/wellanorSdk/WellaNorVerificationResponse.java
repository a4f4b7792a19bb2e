/*
 * Response data for the verifyPhoneNumberCode request, parsed like the start-verification response
 * by passing that key and a type token to GraphQLResponse.parse; Gson maps registrationToken to
 * token and the tokens array to sessions.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class WellaNorVerificationResponse extends GraphQLResponseData {
    private static final String REQUEST = "verifyPhoneNumberCode";

    @SerializedName("registrationToken") public String token;
    @SerializedName("tokens") public WellaNorSession[] sessions;

    static GraphQLResponse<WellaNorVerificationResponse> parse(JsonObject jsonObject) {
        return GraphQLResponse.parse(REQUEST,
            jsonObject,
            new TypeToken<WellaNorVerificationResponse>(){});
    }
}

/*
 * Holds the reply to the registerFromRegistrationToken request: parse passes that request name,
 * the JSON root and a Gson type token to GraphQLResponse.parse, and the JSON field "token" maps to
 * session.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class WellaNorRegistrationResponse extends GraphQLResponseData {

    private static final String REQUEST = "registerFromRegistrationToken";

    @SerializedName("token")
    public WellaNorSession session;

    static GraphQLResponse<WellaNorRegistrationResponse> parse(JsonObject root) {
        return GraphQLResponse.parse(REQUEST, root, new TypeToken<WellaNorRegistrationResponse>(){});
    }

}

/*
 * Holds the reply to the confirmUserApps request: parse passes that request name, the JSON root
 * and a Gson type token to GraphQLResponse.parse, and the JSON field "tokens" maps to the sessions
 * array.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class WellaNorTeamsResponse extends GraphQLResponseData {

    private static final String REQUEST = "confirmUserApps";

    @SerializedName("tokens")
    public WellaNorSession[] sessions;

    static GraphQLResponse<WellaNorTeamsResponse> parse(JsonObject root) {
        return GraphQLResponse.parse(REQUEST, root, new TypeToken<WellaNorTeamsResponse>(){});
    }

}

package io.wellanor.wellanorSdk;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class WellaNorCreateTeamResponse extends GraphQLResponseData {
    /**
     * Name of the GraphQL field this response is read from.
     */
    private static final String REQUEST = "registerNewApp";

    // Even if the parameter is called token, it's a session
    @SerializedName("token")
    public WellaNorSession session;

    static GraphQLResponse<WellaNorCreateTeamResponse> parse(JsonObject data) {
        // The anonymous TypeToken subclass keeps the generic type visible to Gson at runtime.
        return GraphQLResponse.parse(REQUEST, data, new TypeToken<WellaNorCreateTeamResponse>() {
        });
    }
}

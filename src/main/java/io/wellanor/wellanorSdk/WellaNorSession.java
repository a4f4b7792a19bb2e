package io.wellanor.wellanorSdk;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one session: a team (app), the user in it and that user's session token.
 */
public class WellaNorSession {
    @SerializedName("app")
    public WellaNorApp app;

    @SerializedName("user")
    public WellaNorUser user;

    @SerializedName("userToken")
    public String token;
}

package io.wellanor.wellanorSdk;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the email login answer: the user and their session token.
 */
public class WellaNorLoginResponse {
    @SerializedName("user")
    private WellaNorUser user;

    @SerializedName("token")
    public String token;

    public WellaNorUser getUser() {
        return user;
    }
}

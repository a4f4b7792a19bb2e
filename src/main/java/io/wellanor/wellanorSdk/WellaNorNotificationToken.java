package io.wellanor.wellanorSdk;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a push notification token registration: the Firebase registration token.
 */
public class WellaNorNotificationToken {
    @SerializedName("token")
    public String token;

    public WellaNorNotificationToken(String token) {
        this.token = token;
    }
}

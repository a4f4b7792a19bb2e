/*
 * Gson model holding the privacy and terms URLs, read from snake_case JSON keys.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class WellaNorAppDetails {
    @SerializedName("privacy_url")
    public String privacyUrl;

    @SerializedName("terms_url")
    public String termsUrl;
}

package io.wellanor.wellanorSdk;

import com.google.gson.annotations.SerializedName;

class CredentialPair {
    @SerializedName("email") final String first;
    @SerializedName("password") final String second;

    /**
     * Serialized as the login body {"email": first, "password": second}.
     */
    CredentialPair(String first, String second) { this.first = first; this.second = second; }
}

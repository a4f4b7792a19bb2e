/*
 * Gson model of an app record with subdomain, name, id and a userLimit that stays 0 when the JSON
 * omits it.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class WellaNorApp {
    @SerializedName("subdomain")
    public String subdomain;

    @SerializedName("name")
    public String name;

    @SerializedName("userLimit")
    public int userLimit;

    @SerializedName("id")
    public String id;
}

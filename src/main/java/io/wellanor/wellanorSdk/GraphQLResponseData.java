/*
 * Base for typed GraphQL payloads; maps the "userErrors" array onto errors.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GraphQLResponseData {
    @SerializedName("userErrors")
    public ArrayList<WellaNorUserError> errors;
}

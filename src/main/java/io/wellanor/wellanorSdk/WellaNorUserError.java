package io.wellanor.wellanorSdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one GraphQL user error. code is null when the server gives none.
 */
public class WellaNorUserError {
    @SerializedName("code")
    public String code;

    @SerializedName("message")
    public String message;

    @SerializedName("field")
    public String field;

    @SerializedName("fieldPath")
    public List<String> fieldPath;
}

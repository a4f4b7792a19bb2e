/*
 * Parses a GraphQL JSON reply into typed data plus an error list, and turns a non-empty error list
 * into an SDK exception. parse reads the top-level "errors" array and the object under
 * data.<requestName> with a new Gson, filling a fresh GraphQLResponse that callers then query
 * through getApiException.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.wellanor.wellanorSdk.exceptions.WellaNorApiException;
import io.wellanor.wellanorSdk.exceptions.WellaNorVerificationException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GraphQLResponse<T extends GraphQLResponseData> {
    public T data;
    public List<GraphQLError> errors = new ArrayList<>();

    public WellaNorApiException getApiException() {
        WellaNorApiException e = null;

        // Only whether errors exist matters here. The first entry is null-checked, and the
        // exception carries status 500 and empty verification details whatever the errors contain.
        if (!this.errors.isEmpty()) {
            Objects.requireNonNull(this.errors.get(0));
            WellaNorVerificationErrorDetails errDetails = new WellaNorVerificationErrorDetails(null, null);
            e = new WellaNorVerificationException(500, null, errDetails);
        }

        return e;
    }

    public static <T extends GraphQLResponseData> GraphQLResponse<T> parse(String requestName, JsonObject json, TypeToken<T> type) {
        Gson gson = new GsonBuilder().create();
        GraphQLResponse<T> resp = new GraphQLResponse<T>();

        try {
            // Errors are read before data, so a failure while decoding data still leaves the
            // parsed errors in place.
            if (json.has("errors")) {
                Type t = new TypeToken<ArrayList<GraphQLError>>() {
                }.getType();
                ArrayList<GraphQLError> errors = gson.fromJson(json.get("errors"), t);
                if (errors != null) {
                    resp.errors = errors;
                }
            }

            if (json.has("data")) {
                JsonObject jsonData = json.getAsJsonObject("data");

                // A data object without the requestName key leaves data null, the same as a reply
                // with no data at all.
                if (jsonData.has(requestName)) {
                    T data = gson.fromJson(jsonData.getAsJsonObject(requestName), type.getType());
                    resp.data = data;
                }
            }
        } catch (Exception e) {
            // parse failures leave the response as far as it was filled
        }

        return resp;
    }
}

/*
 * Gson wrapper that holds a list of locations under the "locations" key.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
class WellaNorBatchedLocations {
    @SerializedName("locations")
    List<WellaNorLocation> locations;

    WellaNorBatchedLocations(List<WellaNorLocation> locations) {
        // Copies the list, so later edits to the caller's list leave the batch unchanged.
        this.locations = new ArrayList<>(locations);
    }
}

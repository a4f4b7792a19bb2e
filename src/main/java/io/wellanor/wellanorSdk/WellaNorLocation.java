package io.wellanor.wellanorSdk;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

/**
 * Encapsulates a location update
 */
class WellaNorLocation {
    @SerializedName("lat")
    double latitude;
    @SerializedName("lng")
    double longitude;
    @SerializedName("created_at")
    String createdAt;

    WellaNorLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        // Time of the fix itself, in ms since epoch from Location, not the submission time.
        this.createdAt = DateUtil.formatTimestamp(location.getTime());
    }
}

// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng (Play services maps need the Play services app).
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

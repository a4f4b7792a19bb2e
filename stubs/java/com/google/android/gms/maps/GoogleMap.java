// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (see SupportMapFragment): no tiles; the
// fragment's plain text view shows the camera position and the markers.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    private final TextView view;
    private String camera = "";
    private final StringBuilder markers = new StringBuilder();

    GoogleMap(TextView view) {
        this.view = view;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.target.latitude + ", " + update.target.longitude + " (zoom " + update.zoom + ")";
        view.setText(camera + markers);
    }

    public void addMarker(MarkerOptions options) {
        markers.append("\nmarker ").append(options.getPosition().latitude).append(", ").append(options.getPosition().longitude);
        view.setText(camera + markers);
    }
}

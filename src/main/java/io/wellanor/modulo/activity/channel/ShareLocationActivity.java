/*
 * Lets the user share their current location: the device's last known position is shown on a map,
 * reverse-geocoded into an address that prefills an editable message, and returned to the caller
 * as latitude, longitude and message when send is tapped. The map and the location arrive
 * independently, through getMapAsync and the location client's connection, and whichever arrives
 * second calls initMap. The address comes back through a ResultReceiver that is attached to this
 * activity only between onStart and onStop. A denied permission, a failed connection or no last
 * location closes the screen with a toast.
 */
package io.wellanor.modulo.activity.channel;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.base.BaseActivity;
import io.wellanor.modulo.service.GeocoderIntentService;
import io.wellanor.modulo.utility.PermissionUtility;
import io.wellanor.modulo.utility.SessionUtility;
import io.wellanor.modulo.view.ExtendedEditText;

public class ShareLocationActivity extends BaseActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener {

    /**
     * Extra keys of the result intent built in onClick.
     */
    public static final String RESULT_MESSAGE = "ShareLocationActivity.message";
    public static final String RESULT_LATITUDE = "ShareLocationActivity.latitude";
    public static final String RESULT_LONGITUDE = "ShareLocationActivity.longitude";

    private GoogleApiClient mGoogleApiClient;
    private GoogleMap mMap;
    /**
     * Null until getLocation succeeds; initMap and onClick both read it.
     */
    private Location mLocation;
    private AddressResultReceiver mResultReceiver;
    private ExtendedEditText mLocationNameInput;
    private View mMessageBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_location);

        if (!SessionUtility.isApplicationInitialized(this)) {
            SessionUtility.restartApplication(this);
            finish();
            return;
        }

        setSupportActionBar(findViewById(R.id.toolbar));

        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_fragment);
        mapFragment.getMapAsync(this);

        ImageView sendButton = findViewById(R.id.btn_send_message);
        if (sendButton != null) {
            sendButton.setOnClickListener(this);
        }

        mMessageBar = findViewById(R.id.layout_message_compose_bar);
        mLocationNameInput = findViewById(R.id.msg_edit_text);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // The Handler is created on the main thread, so onReceiveResult runs there and can touch
        // views.
        mResultReceiver = new AddressResultReceiver(new Handler());
    }

    @Override
    protected void onStart() {
        // The receiver is attached before connecting so address results can reach this activity;
        // onStop detaches it, and results arriving while detached are dropped.
        mResultReceiver.setParent(this);
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mResultReceiver.setParent(null);
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtility.isFineLocationPermissionRequest(requestCode)) {
            // If permission is granted, the location is fetched now; if it is denied, the screen
            // cannot work, so it closes.
            if (PermissionUtility.wasPermissionGranted(grantResults)) {
                getLocation();
            } else {
                Toast.makeText(this, R.string.permission_fine_location_denied,
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private void initMap() {
        LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());

        // Centers on the position at zoom level 10 of the Maps camera scale.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 10);
        mMap.animateCamera(cameraUpdate);

        mMap.addMarker(new MarkerOptions().position(latLng));

        // Reverse geocoding runs in the service and reports back to mResultReceiver.
        GeocoderIntentService.GetAddressForLocation(this, latLng, mResultReceiver);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // If the location is not known yet, getLocation calls initMap once it arrives.
        if (mLocation != null) {
            initMap();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_send_message) {
            Bundle extras = new Bundle();
            // Relies on mLocation having been set by getLocation.
            extras.putDouble(RESULT_LATITUDE, mLocation.getLatitude());
            extras.putDouble(RESULT_LONGITUDE, mLocation.getLongitude());
            extras.putString(RESULT_MESSAGE, mLocationNameInput.getText().toString());

            Intent data = new Intent();
            data.putExtras(extras);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A reconnect after a later onStart skips the fetch when a location is already held.
        if (mLocation != null) {
            return;
        }
        if (PermissionUtility.isFineLocationPermissionGranted(this)) {
            getLocation();
        } else {
            PermissionUtility.requestFineLocationPermission(this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, R.string.error_message_location_service_connection,
                Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    private void getLocation() {
        // Returns the last cached fix, which can be null, for example when none has been recorded.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLocation == null) {
            Toast.makeText(this, R.string.error_message_location_unavailable, Toast.LENGTH_LONG)
                    .show();
            finish();
        } else if (mMap != null) {
            initMap();
        }
    }

    private void onAddressReceived(String address) {
        mLocationNameInput.setText(address);

        if (mMessageBar.getVisibility() != View.VISIBLE) {
            // The bar starts shifted down by its own height, then slides up to 0 over 400 ms with
            // deceleration. The visibility check means this runs only for the first address.
            mMessageBar.setTranslationY(mMessageBar.getHeight());
            mMessageBar.setVisibility(View.VISIBLE);

            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    mMessageBar, "translationY", 0);
            animator.setDuration(400);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setRepeatCount(0);
            animator.start();
        }
    }

    private static class AddressResultReceiver extends ResultReceiver {

        /**
         * The class is static with an explicit parent, so the receiver holds no implicit reference
         * to the activity.
         */
        private ShareLocationActivity mParent;

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        public void setParent(ShareLocationActivity parent) {
            mParent = parent;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Results that arrive after onStop are ignored.
            if (mParent == null) {
                return;
            }
            // Unknown codes are ignored. A failure passes null, which leaves the text field empty
            // but still reveals the bar.
            switch (resultCode) {
                case GeocoderIntentService.RESULT_SUCCESS: {
                    String result =
                            resultData.getString("io.wellanor.pushtotalk.extra.RESULT");
                    mParent.onAddressReceived(result);
                    break;
                }
                case GeocoderIntentService.RESULT_FAILURE: {
                    mParent.onAddressReceived(null);
                    break;
                }
            }
        }
    }

}

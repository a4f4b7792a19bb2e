/*
 * Turns a latitude/longitude pair into a one-line street address on a background worker, and
 * reports the result through a ResultReceiver. Callers use GetAddressForLocation, which packs the
 * coordinates and receiver into an intent and starts the service. onHandleIntent unpacks them,
 * handleGetAddressRequest asks the platform Geocoder for one match, and deliverResult sends the
 * text under EXTRA_RESULT with RESULT_SUCCESS or RESULT_FAILURE. The receiver is kept in a field
 * shared by these methods, so deliverResult works only after onHandleIntent has stored a non-null
 * one.
 */
package io.wellanor.modulo.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocoderIntentService extends IntentService {
    public static final int RESULT_SUCCESS = 1000;
    public static final int RESULT_FAILURE = 1001;

    public static final String EXTRA_RESULT = "io.wellanor.pushtotalk.extra.RESULT";

    public static final String ACTION_GET_ADDRESS = "io.wellanor.pushtotalk.action.GET_ADDRESS";

    public static final String EXTRA_RECEIVER = "io.wellanor.pushtotalk.extra.RECEIVER";
    public static final String EXTRA_LATITUDE = "io.wellanor.pushtotalk.extra.LATITUDE";
    public static final String EXTRA_LONGITUDE = "io.wellanor.pushtotalk.extra.LONGITUDE";

    /**
     * Set for each request in onHandleIntent before handleGetAddressRequest runs. IntentService
     * handles intents one at a time, so each reply goes to that request's own receiver.
     */
    private ResultReceiver mResultReceiver;

    public GeocoderIntentService() {
        super("GeocoderIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_GET_ADDRESS.equals(action)) {
                mResultReceiver = intent.getParcelableExtra(EXTRA_RECEIVER);
                // Without a receiver there is nowhere to send a result, so the request is dropped
                // and no reply of any kind is sent.
                if (mResultReceiver == null) {
                    return;
                }

                // Missing extras default to 0, so a request without coordinates is geocoded at 0,0
                // instead of being rejected.
                double latitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0);
                double longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0);

                handleGetAddressRequest(latitude, longitude);
            }
        }
    }

    private void handleGetAddressRequest(double latitude, double longitude) {

        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        List<Address> addresses = null;
        try {
            // Asks for at most one match. The lookup can block on network I/O, which is acceptable
            // because this runs on the IntentService worker thread.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);

        } catch (IOException e) {
            Log.e("Geocoder Service", e.getMessage());
            // Catch network or other I/O problems.
            deliverResult(RESULT_FAILURE, "Error retrieving address from geocoder.");
            return;
        }

        // A null list and an empty list both mean no match. Each is reported as a failure with a
        // fixed message instead of an address.
        if (addresses == null || addresses.size() <= 0) {
            deliverResult(RESULT_FAILURE, "Unable to find an address for the provided location.");
            return;
        }

        Address address = addresses.get(0);

        // Feature name, thoroughfare and locality are each skipped when empty, e.g.
        // "10 Main Street, Springfield".
        StringBuilder addressBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(address.getFeatureName())) {
            addressBuilder.append(address.getFeatureName()).append(" ");
        }

        if (!TextUtils.isEmpty(address.getThoroughfare())) {
            addressBuilder.append(address.getThoroughfare()).append(", ");
        }

        if (!TextUtils.isEmpty(address.getLocality())) {
            addressBuilder.append(address.getLocality());
        }

        // If all three parts are empty, the reply is an empty string that is still sent as
        // RESULT_SUCCESS.
        deliverResult(RESULT_SUCCESS, addressBuilder.toString());
    }

    private void deliverResult(int resultCode, String result) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_RESULT, result);
        mResultReceiver.send(resultCode, bundle);
    }

    /**
     * Returns to the caller right away. The address arrives later through the receiver's
     * onReceiveResult, carrying one of the two result codes and the text under EXTRA_RESULT.
     */
    public static void GetAddressForLocation(Context context, LatLng location, ResultReceiver receiver) {
        Intent intent = new Intent(context, GeocoderIntentService.class);
        intent.setAction(ACTION_GET_ADDRESS);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        intent.putExtra(EXTRA_LATITUDE, location.latitude);
        intent.putExtra(EXTRA_LONGITUDE, location.longitude);
        context.startService(intent);
    }
}

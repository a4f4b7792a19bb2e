package io.wellanor.wellanorSdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Manages location updates and their batched submission to the server.
 */
public class WellaNorLocationManager {

    private final static long UPDATE_SUBMISSION_INTERVAL = 15 * 1000; // 15s
    private final static long UPDATE_SUBMISSION_MAX_INTERVAL = 10 * 60 * 1000; // 10min
    /**
     * Delays on repeated failures: 15s, 30s, 60s, 120s, 240s, 480s, then capped at 600s.
     */
    private final static long UPDATE_SUBMISSION_RETRY_OFFSET = 2; // double the location update submission interval upon server failure
    /**
     * With no time limit, updates are throttled only by the 10 m distance.
     */
    private final static long MINIMUM_UPDATE_INTERVAL = 0; // no minimum interval
    private final static float MINIMUM_UPDATE_DISTANCE = 10; // meters
    /**
     * Connection to the Android location service.
     * We request location updates from this.
     */
    private LocationUpdateListener mLocationListener;
    /**
     * WellaNor client used for API calls.
     */
    private WellaNorClient mClient;
    /**
     * Flag indicating whether we activated location updates.
     * True while any location update is registered with the location service.
     */
    private boolean mIsEnabled;
    /**
     * Handler to use for time-deferred actions.
     */
    private Handler mHandler;
    /**
     * Current location update submission delay.
     * Intervals are increased in case of server failures and reset to the minimum
     * value upon success.
     */
    private long mDelay;
    /**
     * List of all new location updates pending submission.
     * Location updates are shifted to the pending export list when an export is
     * executed and they are removed from both lists after the transfer has completed
     * successfully.
     */
    private ArrayList<WellaNorLocation> mLocations;
    /**
     * List of recent location updates pending submission that is temporarily held in
     * memory for the exact duration of an export.
     * Location updates are shifted here from the main list, and kept there while an
     * export operation is active.
     * On failure, they are moved back to the main list so no data is lost.
     */
    private ArrayList<WellaNorLocation> mPendingExport;
    /**
     * Runnable representing a pending submission that hasn't executed yet.
     * This is used to cancel the current delayed submission when location
     * updates are stopped.
     */
    private SubmissionRunnable mRunnable;

    /**
     * Constructs a new WellaNor location manager.
     *
     * @param client client to use for all location-related API calls
     */
    WellaNorLocationManager(WellaNorClient client) {
        this.mClient = client;
        this.mIsEnabled = false;
        this.mDelay = UPDATE_SUBMISSION_INTERVAL;
        this.mLocations = new ArrayList<>();
        this.mPendingExport = new ArrayList<>();
        // Handler binds to the Looper of the constructing thread, and submissions run on that
        // thread. Construct this on a thread that has a Looper.
        this.mHandler = new Handler();
    }

    /**
     * Callback invoked when we receive an update from the location service.
     * The update is added to the local list and initiates a new submission.
     * New submissions are triggered only if there is no pending submission right now.
     *
     * @param location  Location update reported by the system
     */
    private void onLocationUpdated(Location location) {
        this.mLocations.add(new WellaNorLocation(location));
        scheduleSubmission();
    }

    /**
     * Triggers a delayed location update submission which in turn will trigger
     * another one after it completes.
     * Only scheduled if none is pending and there are location updates to submit.
     */
    private void scheduleSubmission() {
        // mRunnable stays set from posting until the submission callback. So at most one
        // submission is scheduled or in flight at a time.
        if (mRunnable != null || mLocations.isEmpty()) {
            return;
        }
        mRunnable = new SubmissionRunnable();
        mHandler.postDelayed(mRunnable, mDelay);
    }

    /**
     * @return true if internal location updates have been requested
     * from the system and false otherwise.
     */
    public boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * Registers a location update callback and stores the WellaNorLocation
     * generated for each new location update.
     */
    public void startLocationUpdates() {
        if (mIsEnabled) {
            return;
        }
        LocationManager locationManager = (LocationManager) mClient.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // Stays false when there is no location service, so a later call can try again.
            mIsEnabled = true;
            // we use network updates exclusively
            mLocationListener = new LocationUpdateListener();
            // Android throws SecurityException here when the app lacks location permission.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINIMUM_UPDATE_INTERVAL, MINIMUM_UPDATE_DISTANCE, mLocationListener);
        }
    }

    /**
     * Unregisters our location update callback and clears any pending events.
     */
    public void stopLocationUpdates() {
        if (!mIsEnabled) {
            return;
        }
        LocationManager locationManager = (LocationManager) mClient.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && mLocationListener != null) {
            locationManager.removeUpdates(mLocationListener);
        }
        if (mRunnable != null) {
            // Cancels only a submission that has not run yet. A request already enqueued still
            // reports to SubmissionCallback.
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
        mLocations.clear();
        mPendingExport.clear();
        mIsEnabled = false;
    }

    /**
     * Callback used for dispatching location update events.
     * We pass these events wrapped into a WellaNorLocation object to the location manager.
     */
    private class LocationUpdateListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            onLocationUpdated(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * REST API callback for us to handle location update submission results.
     * On success, we just clear the pending export list and schedule a new submission.
     * On failure, we restore the pending exports to the local events list.
     * We also increase the delay for the next submission in order to avoid hammering the
     * server when errors occur.
     * On success, we reset the timer to the minimum regular delay.
     */
    private class SubmissionCallback implements Callback<Void> {

        @Override
        public void onResponse(Response<Void> response, Retrofit retrofit) {
            handleSubmitResult(response.isSuccess());
        }

        @Override
        public void onFailure(Throwable t) {
            handleSubmitResult(false);
        }

        private void handleSubmitResult(boolean success) {
            if (!success) {
                // if batching failed, we need to restore the pending batch to our regular list
                mLocations.addAll(0, mPendingExport);
                // and we increase the time until the next update
                mDelay = Math.min(UPDATE_SUBMISSION_MAX_INTERVAL, mDelay * UPDATE_SUBMISSION_RETRY_OFFSET);
            } else {
                // on complete success, we revert to the base interval
                mDelay = UPDATE_SUBMISSION_INTERVAL;
            }
            // Cleared on both paths. After a failure its items already live in mLocations again,
            // so nothing is sent twice.
            mPendingExport.clear();
            // Must be null before scheduleSubmission, which otherwise returns at once.
            mRunnable = null;
            scheduleSubmission();
        }
    }

    /**
     * Container for activating the next pending submission.
     * We only need this to retain a local reference to the runnable so we
     * can cancel it when location updates are stopped.
     */
    private class SubmissionRunnable implements Runnable {

        @Override
        public void run() {
            // Without an active session nothing is sent and the locations stay queued.
            if (!WellaNorClient.isUserSessionActive()) {
                return;
            }
            // save off the pending update data, then clear it from the main list
            mPendingExport.clear();
            mPendingExport.addAll(mLocations);
            mLocations.clear();

            Call<Void> batchedLocationsRequest = mClient.getRequestManager().getApi().submitBatchLocations
                    (new WellaNorBatchedLocations(mPendingExport));
            batchedLocationsRequest.enqueue(new SubmissionCallback());
        }
    }
}

/*
 * Drives automatic reconnection with a growing delay. setState reacts to state changes, and an
 * unexpected drop to DISCONNECTED posts a retry on the main handler, which raises the delay and
 * asks the listener to reconnect. When no network is active, it instead resets the delay and
 * registers the device state receiver; onNetworkAvailable then unregisters it and tries scheduling
 * again. The delay returns to 500 ms once CONNECTED is reported, and disconnect drops any posted
 * retry and the receiver.
 */
package io.wellanor.wellanorSdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

class ReconnectManager implements WellaNorDeviceStateReceiver.Listener {

    interface ReconnectListener {
        void onReconnect();
    }

    private ReconnectListener listener;
    private WellaNorConnectionState state;
    private Context context;
    private WellaNorDeviceStateReceiver deviceStateReceiver;

    private Handler handler;

    /**
     * One shared instance, so handler.removeCallbacks in disconnect can find and drop the posted
     * retry.
     */
    private final Runnable retryRunnable = this::increaseRetryDelay;

    private long retryDelayMillis = 500;

    ReconnectManager(WellaNorClient client, ReconnectListener listener) {
        this.listener = listener;
        this.state = WellaNorConnectionState.DISCONNECTED;
        // Requires the container to be a DependencyContainer; any other type throws
        // ClassCastException.
        this.context = ((DependencyContainer) client.getDependencyContainer()).getContext();
        this.handler = ((DependencyContainer) client.getDependencyContainer()).getMainHandler();
        deviceStateReceiver = ((DependencyContainer) client.getDependencyContainer()).createDeviceStateReceiver(this);
    }

    private boolean isNetworkAvailable() {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as available, so a retry is posted before
            // the link is fully up.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Grows the delay for the next attempt and then reconnects. The cast truncates, so from 500
     * the delays run 650, 845, 1098 and onward until the 15000 ms cap.
     */
    private void increaseRetryDelay() {
        retryDelayMillis = (long) Math.min(retryDelayMillis * 1.3, 15000);
        listener.onReconnect();
    }

    private void scheduleReconnect() {
        if (isNetworkAvailable()) {
            handler.postDelayed(retryRunnable, retryDelayMillis);
        } else {
            // Without a network, the backoff resets and the device state receiver is registered to
            // call onNetworkAvailable later.
            retryDelayMillis = 500;
            deviceStateReceiver.register(context);
        }
    }

    void setState(WellaNorConnectionState state) {
        WellaNorConnectionState oldState = this.state;
        this.state = state;
        // A drop reached through DISCONNECTING is treated as intended and schedules nothing. Any
        // other move to DISCONNECTED schedules a retry, including DISCONNECTED to DISCONNECTED.
        if (this.state == WellaNorConnectionState.DISCONNECTED && oldState != WellaNorConnectionState.DISCONNECTING) {
            scheduleReconnect();
        } else if (this.state == WellaNorConnectionState.CONNECTED) {
            retryDelayMillis = 500;
        }
    }

    @Override
    public void onNetworkAvailable() {
        try {
            context.unregisterReceiver(deviceStateReceiver);
        } catch (IllegalArgumentException e) {
            // The receiver was not registered.
        }
        scheduleReconnect();
    }

    WellaNorConnectionState getState() {
        return this.state;
    }

    void disconnect() {
        // Sets the field directly rather than through setState, so no reconnect is scheduled.
        this.state = WellaNorConnectionState.DISCONNECTED;
        handler.removeCallbacks(retryRunnable);
        try {
            context.unregisterReceiver(deviceStateReceiver);
        } catch (IllegalArgumentException e) {
            // The receiver was not registered.
        }
    }

    /**
     * Reconnects at once, without waiting for or changing the backoff delay.
     */
    void retryIfDisconnected() {
        if (this.state == WellaNorConnectionState.DISCONNECTED) {
            listener.onReconnect();
        }
    }
}

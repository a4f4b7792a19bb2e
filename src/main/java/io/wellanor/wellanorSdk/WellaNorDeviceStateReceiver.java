package io.wellanor.wellanorSdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Once registered, waits for a connectivity change and tells the listener when a network is
 * available. The listener unregisters it.
 */
class WellaNorDeviceStateReceiver extends BroadcastReceiver {

    interface Listener {
        void onNetworkAvailable();
    }

    private final Listener listener;

    WellaNorDeviceStateReceiver(Listener listener) {
        this.listener = listener;
    }

    void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WellaNorClient.isNetworkAvailable(context)) {
            listener.onNetworkAvailable();
        }
    }
}

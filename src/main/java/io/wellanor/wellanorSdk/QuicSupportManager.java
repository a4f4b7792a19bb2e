/*
 * Tracks whether the client may use native QUIC, and switches it on only after both a server URL
 * and native support have been reported, in either order. From UNSUPPORTED, the first report moves
 * the state to CONFIGURED or SUPPORTED and the second moves it to ENABLED. Every call that flips
 * the client's QUIC flag is followed by a notification of the new state to all registered
 * listeners. Disabling starts pinging; when the device is offline, the network receiver is
 * registered instead, and its onNetworkAvailable callback unregisters it and tries again. stop
 * unregisters the receiver and halts pinging.
 */
package io.wellanor.wellanorSdk;

import android.content.Context;

import java.net.MalformedURLException;
import java.util.ArrayList;

class QuicSupportManager implements WellaNorDeviceStateReceiver.Listener {
    interface QuicStateListener {
        void onStateChanged(FeatureStatus state);
    }
    private WellaNorClient client;
    private FeatureStatus state;
    private ArrayList<QuicStateListener> listeners;
    private WellaNorDeviceStateReceiver networkReceiver;

    QuicSupportManager(WellaNorClient client) {
        this.client = client;
        this.state = FeatureStatus.UNSUPPORTED;
        this.listeners = new ArrayList<QuicStateListener>();
        this.networkReceiver = new WellaNorDeviceStateReceiver(this);
    }

    void addListener(QuicStateListener listener) {
        // Duplicates are skipped, so a listener added twice still hears each state change only
        // once.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void configureServerUrl(String url) {
        // A URL is accepted only before setup completes; in any other state, such as CONFIGURED,
        // ENABLED or DISABLED, the call is ignored until markUnsupported returns the state to
        // UNSUPPORTED.
        if(state != FeatureStatus.UNSUPPORTED && state != FeatureStatus.SUPPORTED) return;
        try {
            client.getConfiguration().setQuicServerUrl(url);
        } catch(MalformedURLException e) {
            // A malformed URL leaves the state as it was, so a later markSupported only reaches
            // SUPPORTED, not ENABLED.
            return;
        }
        if(state == FeatureStatus.UNSUPPORTED) {
            // The URL is known before native support was confirmed:
            // postpone the decision for when the native support is available
            state = FeatureStatus.CONFIGURED;
        } else if (state == FeatureStatus.SUPPORTED) {
            // Native support was already confirmed:
            // enable quic and notify listeners we have a new state available
            state = FeatureStatus.ENABLED;
            client.setNativeQuicSupportEnabled(true);
            for (QuicStateListener listener : listeners) {
                listener.onStateChanged(state);
            }
        }
    }

    FeatureStatus getState() {
        return this.state;
    }

    void disable() {
        // Only ENABLED can be disabled; repeat calls return here and start no second round of
        // pinging.
        if(state != FeatureStatus.ENABLED) return;
        state = FeatureStatus.DISABLED;
        client.setNativeQuicSupportEnabled(false);
        for(QuicStateListener listener : listeners) {
            listener.onStateChanged(state);
        }
        startPinging();
    }

    void markSupported() {
        if(state == FeatureStatus.UNSUPPORTED) {
            // QUIC wasn't yet configured:
            // postpone the decision for when we get the server url
            state = FeatureStatus.SUPPORTED;
        } else if (state == FeatureStatus.CONFIGURED) {
            // The server URL was already set:
            // enable quic and notify listeners we have a new state available
            state = FeatureStatus.ENABLED;
            client.setNativeQuicSupportEnabled(true);
            for(QuicStateListener listener : listeners) {
                listener.onStateChanged(state);
            }
        }
    }

    void markUnsupported() {
        if(state == FeatureStatus.UNSUPPORTED) return;
        state = FeatureStatus.UNSUPPORTED;
        client.setNativeQuicSupportEnabled(false);
        for(QuicStateListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    void enable() {
        // Forces ENABLED from any state, skipping the URL-and-support handshake that
        // configureServerUrl and markSupported follow.
        if(state == FeatureStatus.ENABLED) return;
        state = FeatureStatus.ENABLED;
        client.setNativeQuicSupportEnabled(true);
        for(QuicStateListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onNetworkAvailable() {
        Context context = client.getContext();
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered;
            // catching it lets this run whether or not startPinging registered one.
            context.unregisterReceiver(networkReceiver);
        } catch(IllegalArgumentException e) {
            // the receiver was not registered
        }
        startPinging();
    }

    void startPinging() {
        // When online, pinging starts at once; when offline, the receiver waits for connectivity
        // and comes back here through onNetworkAvailable.
        if(WellaNorClient.isNetworkAvailable(client.getContext())) {
            client.startPingingQuic();
        } else {
            networkReceiver.register(client.getContext());
        }
    }

    void stop() {
        Context context = client.getContext();
        try {
            context.unregisterReceiver(networkReceiver);
        } catch(IllegalArgumentException e) {
            // the receiver was not registered
        }
        client.stopPingingQuic();
    }
}

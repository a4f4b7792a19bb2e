package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.WellaNorConnectionState;

public interface WellaNorConnectionListener {
    void onConnectionStateChanged(WellaNorConnectionState state);
    void onConnectionError(Exception e);
}

package io.wellanor.wellanorSdk;

/**
 * State of a websocket connection. The order is relied on: WellaNorSocketListener switches on
 * ordinal(), 2 meaning CONNECTED and 3 DISCONNECTING.
 */
public enum WellaNorConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}

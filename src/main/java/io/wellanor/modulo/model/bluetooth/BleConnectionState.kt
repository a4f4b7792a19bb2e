/*
 * Link lifecycle; failure marks giving up after retries, and reconnecting marks a retry attempt.
 */
package io.wellanor.modulo.model.bluetooth

sealed class BleConnectionState {
    data class Disconnected(val failure: Boolean): BleConnectionState()
    data class Connecting(val reconnecting: Boolean): BleConnectionState()
    object Connected: BleConnectionState()
}

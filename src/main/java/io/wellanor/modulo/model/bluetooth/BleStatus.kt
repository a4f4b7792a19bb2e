/*
 * Either idle or holding an active BleConnection.
 */
package io.wellanor.modulo.model.bluetooth

sealed class BleStatus {
    object Idle: BleStatus()
    data class Active(val connection: BleConnection): BleStatus()
}

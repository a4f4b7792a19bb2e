/*
 * Connect mode fixed by the first successful link; Unknown before it.
 */
package io.wellanor.modulo.model.bluetooth

sealed class BleConnectionType {
    object Unknown: BleConnectionType()
    object Automatic: BleConnectionType()
    object Manual: BleConnectionType()
}

/*
 * Pairs a Bluetooth device with its handler; equality and hashing use only the device, so wrappers
 * with different handlers compare equal.
 */
package io.wellanor.modulo.model.bluetooth

import android.bluetooth.BluetoothDevice
import io.wellanor.modulo.model.bluetooth.contract.BleDeviceHandler

class BleDevice(val device: BluetoothDevice, val handler: BleDeviceHandler) {
    override fun equals(other: Any?): Boolean {
        return (other as? BleDevice)?.let {
            device == it.device
        } ?: false
    }

    override fun hashCode(): Int {
        return device.hashCode()
    }
}

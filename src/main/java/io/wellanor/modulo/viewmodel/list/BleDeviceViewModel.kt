/*
 * Wraps a BleDevice for lists; equality and hash code delegate to the wrapped device, so two
 * wrappers of the same device compare equal.
 */
package io.wellanor.modulo.viewmodel.list

import io.wellanor.modulo.model.bluetooth.BleDevice

/**
 * View model for a BLE device.
 */
class BleDeviceViewModel(val device: BleDevice) {

    val name: String
        get() = device.device.name

    override fun equals(other: Any?): Boolean {
        val model = other as? BleDeviceViewModel
        return model?.device == device
    }

    override fun hashCode(): Int {
        return device.hashCode()
    }
}

package io.wellanor.modulo.model.bluetooth.contract

import io.wellanor.modulo.model.bluetooth.BleButtonState

import java.util.UUID

/**
 * Implements callbacks for processing characteristic updates for a given
 * Bluetooth LE service.
 */
interface BleDeviceHandler {
    /**
     * @return A list of characteristic UUIDs that this handler will process.
     */
    val characteristics: Array<UUID>

    /**
     * @return The service UUID associated with this device.
     */
    val service: UUID

    /**
     * Callback invoked on updates to characteristics.
     *
     * @param characteristic The UUID of the characteristic that has been updated.
     * @param value The value of the updated characteristic.
     * @return A [BleButtonState] descriptor if the button state has changed, `null` otherwise.
     */
    fun onCharacteristicUpdated(characteristic: UUID, value: ByteArray): BleButtonState?
}

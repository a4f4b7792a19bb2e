/*
 * Decodes the one-byte button notification of a Bluetooth LE service: onCharacteristicUpdated
 * compares the first byte of the buttons characteristic with BUTTON_PRIMARY_ON and reports PRIMARY
 * only on an exact match.
 */
package io.wellanor.modulo.model.bluetooth.device

import io.wellanor.modulo.model.bluetooth.BleButton
import io.wellanor.modulo.model.bluetooth.BleButtonState
import io.wellanor.modulo.model.bluetooth.contract.BleDeviceHandler

import java.util.UUID

class PrymeBluBth500: BleDeviceHandler {
    override val service: UUID = SERVICE_UUID
    override val characteristics: Array<UUID> = arrayOf(BUTTONS_UUID)

    override fun onCharacteristicUpdated(characteristic: UUID, value: ByteArray): BleButtonState? {
        if (characteristic != BUTTONS_UUID) {
            return null
        }

        // Only the first byte is read, so value must not be empty.
        val notifications = value[0]
        val pressedButtons: MutableList<BleButton> = mutableListOf()

        // An exact comparison, not a bit test: 1 gives [PRIMARY], while 0 or 3 give an empty
        // array.
        if (notifications.toInt() == BUTTON_PRIMARY_ON) {
            pressedButtons.add(BleButton.PRIMARY)
        }

        return BleButtonState(pressedButtons.toTypedArray())
    }

    companion object {
        const val BUTTON_PRIMARY_ON = 1

        val SERVICE_UUID: UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
        val BUTTONS_UUID: UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
    }
}

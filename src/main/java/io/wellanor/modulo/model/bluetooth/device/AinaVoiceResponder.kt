/*
 * Decodes button presses from one Bluetooth LE service: onCharacteristicUpdated reads the first
 * byte of the buttons characteristic as a bit mask and turns each set bit into a BleButton inside
 * a BleButtonState.
 */
package io.wellanor.modulo.model.bluetooth.device

import io.wellanor.modulo.model.bluetooth.BleButton
import io.wellanor.modulo.model.bluetooth.BleButtonState
import io.wellanor.modulo.model.bluetooth.contract.BleDeviceHandler

import java.util.UUID

class AinaVoiceResponder: BleDeviceHandler {
    override val service: UUID = SERVICE_UUID
    override val characteristics: Array<UUID> = arrayOf(BUTTONS_UUID)

    override fun onCharacteristicUpdated(characteristic: UUID, value: ByteArray): BleButtonState? {
        if (characteristic != BUTTONS_UUID) {
            return null
        }

        // Only the first byte is read, so value must hold at least one byte; toInt sign-extends a
        // negative byte, which leaves bits 0 to 4 unchanged.
        val notifications = value[0].toInt()
        val pressedButtons: MutableList<BleButton> = mutableListOf()

        // Buttons are added in this fixed order, not in bit order: 0x05 sets bits 0 and 2, giving
        // [PRIMARY, SECONDARY].
        if (isBitEnabled(notifications, BUTTON_BIT_PRIMARY)) {
            pressedButtons.add(BleButton.PRIMARY)
        }

        if (isBitEnabled(notifications, BUTTON_BIT_SECONDARY)) {
            pressedButtons.add(BleButton.SECONDARY)
        }

        if (isBitEnabled(notifications, BUTTON_BIT_EMERGENCY)) {
            pressedButtons.add(BleButton.EMERGENCY)
        }

        if (isBitEnabled(notifications, BUTTON_BIT_PREVIOUS)) {
            pressedButtons.add(BleButton.PREVIOUS)
        }

        if (isBitEnabled(notifications, BUTTON_BIT_NEXT)) {
            pressedButtons.add(BleButton.NEXT)
        }

        // With no bits set this still returns a state holding an empty array, not null.
        return BleButtonState(pressedButtons.toTypedArray())
    }

    private fun isBitEnabled(value: Int, position: Int): Boolean {
        // Shifts the wanted bit down to position 0 and masks it: 0x05 shr 2 is 1, and 1 and 1 is
        // 1.
        return ((value shr position) and 0x1) == 1
    }

    companion object {
        /**
         * Bit positions within the first byte; emergency is bit 1 and secondary is bit 2.
         */
        const val BUTTON_BIT_PRIMARY = 0
        const val BUTTON_BIT_SECONDARY = 2
        const val BUTTON_BIT_EMERGENCY = 1
        const val BUTTON_BIT_PREVIOUS = 3
        const val BUTTON_BIT_NEXT = 4

        val SERVICE_UUID: UUID = UUID.fromString("127FACE1-CB21-11E5-93D0-0002A5D5C51B")
        val BUTTONS_UUID: UUID = UUID.fromString("127FBEEF-CB21-11E5-93d0-0002A5D5C51B")
    }
}

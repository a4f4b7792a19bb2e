/*
 * Snapshot of active buttons; an empty array means none are active.
 */
package io.wellanor.modulo.model.bluetooth

class BleButtonState(val active: Array<BleButton>) {
    fun isActive(button: BleButton): Boolean {
        return active.contains(button)
    }
}

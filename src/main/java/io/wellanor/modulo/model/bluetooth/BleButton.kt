/*
 * The five buttons a connected device can report as active.
 */
package io.wellanor.modulo.model.bluetooth

enum class BleButton {
    PRIMARY, SECONDARY, EMERGENCY, PREVIOUS, NEXT
}

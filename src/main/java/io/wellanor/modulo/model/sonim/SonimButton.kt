package io.wellanor.modulo.model.sonim

/**
 * Class/enum descriptor for the Sonim buttons.
 */
enum class SonimButton {
    /**
     * Declaration order fixes each ordinal, so reordering changes them.
     */
    PTT, SOS, GREEN, YELLOW
}

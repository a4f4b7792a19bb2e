/*
 * Keys for user settings, such as playback, audio controls and location.
 */
package io.wellanor.modulo.model

enum class Setting {
    AUTO_PLAY,
    BACKGROUND_AUDIO,

    NOTIFICATION_VOLUME,
    MUTE_SPEAKER,
    PTT,
    HEADSET,
    BLUETOOTH_DEVICE,

    LOCATION
}

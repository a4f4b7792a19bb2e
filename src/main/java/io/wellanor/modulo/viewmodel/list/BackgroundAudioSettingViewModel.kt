/*
 * Describes the background audio settings row with a fixed Setting key and title resource, and an
 * On/Off status taken from SettingsManager.
 */
package io.wellanor.modulo.viewmodel.list

import androidx.annotation.StringRes
import io.wellanor.modulo.R
import io.wellanor.modulo.managers.SettingsManager
import io.wellanor.modulo.model.Setting

/**
 * View model for the background audio setting menu item.
 */
class BackgroundAudioSettingViewModel(val manager: SettingsManager) : SettingViewModel() {

    override val setting: Setting
        get() = Setting.BACKGROUND_AUDIO

    override val title: Int
        @StringRes get() = R.string.settings_background_audio_title

    override val status: String
        get() = if (enabled) "On" else "Off"

    /**
     * Read on every access, so status follows the manager's current value without rebuilding the
     * model.
     */
    val enabled: Boolean
        get() = manager.isBackgroundAudioEnabled
}

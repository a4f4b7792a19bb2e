/*
 * Describes the auto play settings row: a fixed Setting key, a string resource title, and an
 * On/Off status read live from SettingsManager each time it is accessed.
 */
package io.wellanor.modulo.viewmodel.list

import androidx.annotation.StringRes
import io.wellanor.modulo.R
import io.wellanor.modulo.managers.SettingsManager
import io.wellanor.modulo.model.Setting

/**
 * View model for the auto play setting menu item.
 */
class AutoPlaySettingViewModel(
    val manager: SettingsManager
) : SettingViewModel() {

    override val setting: Setting
        get() = Setting.AUTO_PLAY

    override val title: Int
        @StringRes get() = R.string.settings_auto_play_title

    override val status: String
        get() = if (enabled) "On" else "Off"

    val enabled: Boolean
        get() = manager.isAutoPlayEnabled
}

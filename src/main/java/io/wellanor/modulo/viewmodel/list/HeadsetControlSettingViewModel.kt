/*
 * Exposes the headset control setting for a settings row, reading the manager each time, so the
 * status shows "On" or "Off" as of that moment.
 */
package io.wellanor.modulo.viewmodel.list

import io.wellanor.modulo.R
import io.wellanor.modulo.managers.SettingsManager
import io.wellanor.modulo.model.Setting

class HeadsetControlSettingViewModel(val manager: SettingsManager) : SettingViewModel() {

    override val setting = Setting.HEADSET

    override val title = R.string.settings_headset_controls_title

    override val status: String
        get() = if (enabled) "On" else "Off"

    val enabled: Boolean
        get() = manager.isHeadsetControlEnabled
}

/*
 * Exposes the talk mode for a settings row, read from the manager on each access: enabled means
 * Push-to-Talk, and disabled means Tap-to-Talk.
 */
package io.wellanor.modulo.viewmodel.list

import io.wellanor.modulo.R
import io.wellanor.modulo.managers.SettingsManager
import io.wellanor.modulo.model.Setting

class PushToTalkControlSettingViewModel(val manager: SettingsManager) : SettingViewModel() {

    override val setting = Setting.PTT

    override val title = R.string.settings_push_to_talk_title

    override val status: String
        get() = if (enabled) "Push-to-Talk" else "Tap-to-Talk"

    val enabled: Boolean
        get() = manager.isPushToTalkEnabled
}

package io.wellanor.modulo.fragment.settings.individual

import io.wellanor.modulo.R
import io.wellanor.modulo.fragment.settings.individual.base.ToggleSettingFragment

class PushToTalkSettingFragment : ToggleSettingFragment() {
    override val titleRes = R.string.settings_push_to_talk_title

    override var isSettingEnabled: Boolean
        get() = manager.isPushToTalkEnabled
        set(value) = manager.setPushToTalkEnabled(value)
}

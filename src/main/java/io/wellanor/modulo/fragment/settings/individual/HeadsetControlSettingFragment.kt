package io.wellanor.modulo.fragment.settings.individual

import io.wellanor.modulo.R
import io.wellanor.modulo.fragment.settings.individual.base.ToggleSettingFragment

class HeadsetControlSettingFragment : ToggleSettingFragment() {
    override val titleRes = R.string.settings_headset_controls_title

    override var isSettingEnabled: Boolean
        get() = manager.isHeadsetControlEnabled
        set(value) = manager.setHeadsetControlEnabled(value)
}

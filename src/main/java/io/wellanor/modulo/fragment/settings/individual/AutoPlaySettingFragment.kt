package io.wellanor.modulo.fragment.settings.individual

import io.wellanor.modulo.R
import io.wellanor.modulo.fragment.settings.individual.base.ToggleSettingFragment

class AutoPlaySettingFragment : ToggleSettingFragment() {
    override val titleRes = R.string.settings_auto_play_title

    override var isSettingEnabled: Boolean
        get() = manager.isAutoPlayEnabled
        set(value) = manager.setAutoPlayEnabled(value)
}

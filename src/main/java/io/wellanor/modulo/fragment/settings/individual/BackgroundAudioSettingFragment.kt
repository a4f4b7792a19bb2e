package io.wellanor.modulo.fragment.settings.individual

import io.wellanor.modulo.R
import io.wellanor.modulo.fragment.settings.individual.base.ToggleSettingFragment

class BackgroundAudioSettingFragment : ToggleSettingFragment() {
    override val titleRes = R.string.settings_background_audio_title

    override var isSettingEnabled: Boolean
        get() = manager.isBackgroundAudioEnabled
        set(value) = manager.setBackgroundAudioEnabled(value)
}

package io.wellanor.modulo.fragment.settings.individual

import io.wellanor.modulo.R
import io.wellanor.modulo.fragment.settings.individual.base.ToggleSettingFragment

class MuteSpeakerSettingFragment : ToggleSettingFragment() {
    override val titleRes = R.string.settings_mute_speaker_title

    override var isSettingEnabled: Boolean
        get() = manager.isPhoneSpeakerMuted
        set(value) = manager.setPhoneSpeakerMuted(value)
}

/*
 * Maps a settings group to the title string and icon drawable of its header row. Both mappings are
 * exhaustive whens with no else, so a new group must be given a title and an icon here before the
 * code compiles.
 */
package io.wellanor.modulo.viewmodel.list

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import io.wellanor.modulo.R
import io.wellanor.modulo.model.SettingGroup

class SettingGroupViewModel(val group: SettingGroup) {

    @StringRes
    fun getTitle(): Int = when(group) {
        SettingGroup.ALERTS -> R.string.settings_alerts
        SettingGroup.CONTROLS -> R.string.settings_controls
        SettingGroup.LOCATION -> R.string.settings_location
        SettingGroup.HELP -> R.string.settings_help
    }

    @DrawableRes
    fun getIcon(): Int = when(group) {
        SettingGroup.ALERTS -> R.drawable.ic_alerts
        SettingGroup.CONTROLS -> R.drawable.ic_recording_controls
        SettingGroup.LOCATION -> R.drawable.ic_location_sharing
        SettingGroup.HELP -> R.drawable.ic_help
    }
}

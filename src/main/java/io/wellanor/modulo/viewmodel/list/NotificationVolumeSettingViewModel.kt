/*
 * Exposes the notification volume override for a settings row, reading both values from the
 * manager on each access.
 */
package io.wellanor.modulo.viewmodel.list

import io.wellanor.modulo.R
import io.wellanor.modulo.managers.SettingsManager
import io.wellanor.modulo.model.Setting

class NotificationVolumeSettingViewModel(val manager: SettingsManager) : SettingViewModel() {

    override val setting = Setting.NOTIFICATION_VOLUME

    override val title = R.string.settings_notification_volume_title

    /**
     * The volume appears only while the override is enabled, for example "Enabled - Volume 80%".
     */
    override val status: String
        get() = if (enabled) "Enabled - Volume $volume%" else "Disabled"

    val enabled: Boolean
        get() = manager.isNotificationVolumeOverrideEnabled

    val volume
        get() = manager.notificationVolume
}

package io.wellanor.modulo.fragment.settings.individual

import io.wellanor.modulo.R
import io.wellanor.modulo.fragment.settings.individual.base.ToggleSettingFragment
import io.wellanor.modulo.utility.PermissionUtility

/**
 * Turning location sharing on first asks for the location permission; the setting is written only
 * once it is granted.
 */
class LocationSharingSettingFragment : ToggleSettingFragment() {
    override val titleRes = R.string.settings_location_sharing_title

    override var isSettingEnabled: Boolean
        get() = manager.isLocationSharingEnabled
        set(value) = manager.setLocationSharingEnabled(value)

    override fun onToggled(checked: Boolean) {
        if (checked && !PermissionUtility.checkLocationSharingPermissions(context)) {
            toggle?.isChecked = false
            PermissionUtility.requestLocationSharingPermissions(this)
        } else {
            super.onToggled(checked)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PermissionUtility.checkLocationSharingPermissionGranted(requestCode, grantResults)) {
            toggle?.isChecked = true
        }
    }
}

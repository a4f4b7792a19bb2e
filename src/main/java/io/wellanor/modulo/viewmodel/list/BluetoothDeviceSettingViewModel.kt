/*
 * Describes the Bluetooth device settings row, deriving its status text from the BleController's
 * current connection each time status is read.
 */
package io.wellanor.modulo.viewmodel.list

import androidx.annotation.StringRes
import io.wellanor.modulo.R
import io.wellanor.modulo.managers.BleController
import io.wellanor.modulo.model.Setting
import io.wellanor.modulo.model.bluetooth.BleConnectionState

/**
 * View model for the Bluetooth device setting item.
 */
class BluetoothDeviceSettingViewModel(val manager: BleController) : SettingViewModel() {

    override val setting: Setting
        get() = Setting.BLUETOOTH_DEVICE

    override val title: Int
        @StringRes get() = R.string.settings_bluetooth_device_title

    override val status: String
        get() {
            val connection = manager.connection
            if (connection != null) {
                // Only Connecting and Connected give a message naming the device; any other state,
                // and a null connection, fall through to Disconnected.
                when (connection.state.value) {
                    is BleConnectionState.Connecting -> {
                        return "Connecting to ${connection.device.device.name}"
                    }
                    is BleConnectionState.Connected -> {
                        return "Connected to ${connection.device.device.name}"
                    }
                    else -> Unit
                }
            }
            return "Disconnected"
        }
}

/*
 * Common shape of a settings row: which setting it is, a title resource and a status text.
 */
package io.wellanor.modulo.viewmodel.list

import io.wellanor.modulo.model.Setting

abstract class SettingViewModel {
    abstract val setting: Setting
    abstract val title: Int
    abstract val status: String
}

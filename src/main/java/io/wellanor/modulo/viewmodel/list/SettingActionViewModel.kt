/*
 * Maps each help action to its fixed English row title; the when covers every value without an
 * else.
 */
package io.wellanor.modulo.viewmodel.list

import io.wellanor.modulo.model.SettingAction

class SettingActionViewModel(val action: SettingAction) {

    val title: String
        get() = when (action) {
            SettingAction.QUICK_START -> "Quick Start Guide"
            SettingAction.USER_GUIDE -> "User Guide"
            SettingAction.FEEDBACK -> "Feedback"
        }
}

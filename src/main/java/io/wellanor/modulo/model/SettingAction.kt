/*
 * Help actions offered from the settings screen.
 */
package io.wellanor.modulo.model

enum class SettingAction {
    QUICK_START,
    USER_GUIDE,
    FEEDBACK
}

/*
 * Headings that group settings: alerts, controls, location and help.
 */
package io.wellanor.modulo.model

enum class SettingGroup {
    ALERTS,

    CONTROLS,

    LOCATION,

    HELP
}

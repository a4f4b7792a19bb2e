/*
 * Options offered when creating a channel, a contact or admin controls.
 */
package io.wellanor.modulo.model

enum class CreateEntityOption {
    CHANNEL,
    CONTACT,
    ADMIN_CONTROLS
}

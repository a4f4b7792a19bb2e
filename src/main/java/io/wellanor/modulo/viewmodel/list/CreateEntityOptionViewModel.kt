/*
 * Maps one create-entity option to the icon, icon background and title resources its row shows.
 * Each mapping is a when over the option; getIcon and getTitle list every enum value without an
 * else, so a new option must be added here before the code compiles.
 */
package io.wellanor.modulo.viewmodel.list

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import io.wellanor.modulo.R
import io.wellanor.modulo.model.CreateEntityOption

class CreateEntityOptionViewModel(val option: CreateEntityOption) {

    @DrawableRes
    fun getIcon(): Int {
        return when (option) {
            CreateEntityOption.CHANNEL -> R.drawable.ic_create_entity_option_channel
            CreateEntityOption.CONTACT -> R.drawable.ic_create_entity_option_contact
            CreateEntityOption.ADMIN_CONTROLS -> R.drawable.ic_create_entity_option_controls
        }
    }

    /**
     * Admin controls get the black circle, and every other option gets orange.
     */
    @DrawableRes
    fun getIconBackground(): Int {
        return when (option) {
            CreateEntityOption.ADMIN_CONTROLS -> R.drawable.bg_circle_black
            else -> R.drawable.bg_circle_orange
        }
    }

    @StringRes
    fun getTitle(): Int {
        return when (option) {
            CreateEntityOption.CHANNEL -> R.string.create_entity_option_channel
            CreateEntityOption.CONTACT -> R.string.create_entity_option_contact
            CreateEntityOption.ADMIN_CONTROLS -> R.string.create_entity_option_admin_controls
        }
    }

    /**
     * Compares only the option, so two view models built for the same option count as equal.
     */
    override fun equals(other: Any?): Boolean {
        val otherViewModel = other as? CreateEntityOptionViewModel ?: return false
        return option == otherViewModel.option
    }
}

/*
 * Wraps a user for one row of the create-entity list; the name and pending flag are read from the
 * user on every access.
 */
package io.wellanor.modulo.viewmodel.list

import io.wellanor.modulo.utility.UserUtility
import io.wellanor.wellanorSdk.WellaNorUser

class CreateEntityUserViewModel(val user: WellaNorUser) {

    val name: String
        get() = UserUtility.getDisplayName(user)
    val isPending: Boolean
        get() = user.isPending

    /**
     * Set by the list view model while a direct channel is being prepared; equals ignores it.
     */
    var isPreparing = false

    override fun equals(other: Any?): Boolean {
        val otherViewModel = other as? CreateEntityUserViewModel ?: return false
        return user == otherViewModel.user
    }
}

/*
 * Wraps a create-entity status; two instances are equal exactly when their statuses match.
 */
package io.wellanor.modulo.viewmodel.list

class CreateEntityStatusViewModel(val status: CreateEntityStatus) {

    override fun equals(other: Any?): Boolean {
        val otherViewModel = other as? CreateEntityStatusViewModel ?: return false
        return status == otherViewModel.status
    }
}

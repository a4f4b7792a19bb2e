/*
 * Wraps a Contact for selection lists; a contact counts as selected exactly when a contact method
 * has been chosen.
 */
package io.wellanor.modulo.viewmodel.list

import io.wellanor.modulo.model.Contact

/**
 * View model for a [Contact].
 */
class ContactViewModel(private val contact: Contact) {

    var selectedMethod: Contact.ContactMethod? = null

    val isSelected: Boolean
        get() = selectedMethod != null

    val name: String
        get() = contact.name

    val methods: List<Contact.ContactMethod>
        get() = contact.methods

}

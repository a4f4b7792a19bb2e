/*
 * A named contact with a list of phone-number and email methods.
 */
package io.wellanor.modulo.model

import com.google.i18n.phonenumbers.Phonenumber

data class Contact(val name: String) {
    /**
     * Starts empty and is filled after construction. Being declared in the body, it stays out of
     * the data-class equals.
     */
    val methods = arrayListOf<ContactMethod>()

    sealed class ContactMethod {
        data class Number(val type: String, val number: Phonenumber.PhoneNumber) : ContactMethod()
        data class Email(val type: String, val address: String) : ContactMethod()
    }
}

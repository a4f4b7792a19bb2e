/*
 * Supplies the contact list asynchronously as a single RxJava result.
 */
package io.wellanor.modulo.data

import io.reactivex.Single
import io.wellanor.modulo.model.Contact

interface ContactsRepository {

    fun getContacts(): Single<List<Contact>>

}

/*
 * Reads the device's contacts through the ContentResolver and keeps the last successful list in
 * memory. getContacts tries the in-memory list first, which errors on a miss, and then falls back
 * to a device query. That query walks every contact and collects its typed phone numbers and
 * e-mail addresses with one query each per contact. It drops contacts with neither, sorts the rest
 * by the last word of the name, and stores the result. Both paths are lazy Singles, so the cache
 * is checked when a subscriber arrives, not when getContacts is called.
 */
package io.wellanor.modulo.data

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.google.i18n.phonenumbers.PhoneNumberUtil
import io.reactivex.Single
import io.wellanor.modulo.model.Contact
import io.wellanor.modulo.model.Contact.ContactMethod
import java.util.Locale

class ContactsRepositoryImpl(context: Context) : ContactsRepository {

    /**
     * Taking the application context means the repository does not keep the passed-in context,
     * such as an Activity, alive.
     */
    private val contentResolver: ContentResolver = context.applicationContext.contentResolver

    /**
     * Stays null until a device read succeeds; nothing here clears it, so later calls reuse the
     * first successful list.
     */
    private var contacts: List<Contact>? = null

    /**
     * onErrorResumeNext turns the cache-miss error into a subscription to the device query.
     */
    override fun getContacts(): Single<List<Contact>> =
        getCachedContacts().onErrorResumeNext(getDeviceContacts())

    private fun getCachedContacts(): Single<List<Contact>> =
        Single.create { emitter ->

            val contacts = this.contacts

            if (contacts != null) {

                emitter.onSuccess(contacts)

            } else {

                emitter.onError(java.lang.Exception("Contacts cache miss"))

            }

        }

    private fun getDeviceContacts(): Single<List<Contact>> =
        Single.create<List<Contact>> { emitter ->

            val contacts = ArrayList<Contact>()

            // One PhoneNumberUtil instance is fetched once and passed into every per-contact
            // number lookup.
            val instance = PhoneNumberUtil.getInstance()

            // If the query returns null, the loop is skipped and an empty list is emitted.
            getContactsCursor()?.run {

                moveToFirst()

                while (!isAfterLast) {

                    val id = getString(getColumnIndex(ContactsContract.Contacts._ID))
                    val name = getString(getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

                    val numbers = getContactPhoneNumbers(id, instance)
                    val emails = getContactEmailAddresses(id)

                    val contact = Contact(name).apply {
                        methods.addAll(numbers)
                        methods.addAll(emails)
                    }

                    // Contacts left with no usable number or address are left out entirely.
                    if (contact.methods.isNotEmpty()) {

                        contacts.add(contact)

                    }

                    moveToNext()

                }

                close()

            }

            // Sorts by the last space-separated word, case-sensitively: "Ada King" and "Bob Adams"
            // compare "King" with "Adams", so Bob comes first.
            contacts.sortWith(Comparator { a, b ->

                val nameA = a.name.split(" ").last()

                val nameB = b.name.split(" ").last()

                return@Comparator nameA.compareTo(nameB)

            })

            emitter.onSuccess(contacts)

        }.doOnSuccess {

            contacts = it

        }

    private fun getContactPhoneNumbers(id: String, instance: PhoneNumberUtil): List<ContactMethod.Number> {

        val phoneNumberCursor = getContactDataCursor(id, ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ?: return emptyList()

        val phoneNumbers = ArrayList<ContactMethod.Number>()

        phoneNumberCursor.run {

            moveToFirst()

            while (!isAfterLast) {

                val phoneNumber = getString(getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))

                val type = getInt(getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))

                try {

                    // The device locale's country is the default region, so numbers without a
                    // country code are read as local; parse failures jump to the catch and are
                    // skipped.
                    val wellaNorPhoneNumber = instance.parse(phoneNumber, Locale.getDefault().country)

                    val typeLabel = when (type) {

                        Phone.TYPE_CUSTOM -> "Custom"

                        Phone.TYPE_HOME -> "Home"

                        Phone.TYPE_MOBILE -> "Mobile"

                        Phone.TYPE_WORK -> "Work"

                        Phone.TYPE_OTHER -> "Other"

                        Phone.TYPE_WORK_MOBILE -> "Work Mobile"

                        else -> null

                    }

                    // A number of any type outside the six above is dropped even if it parsed.
                    if (typeLabel != null) {

                        phoneNumbers.add(ContactMethod.Number(typeLabel, wellaNorPhoneNumber))

                    }

                } catch (e: Exception) {

                    // Leave invalid phone numbers out

                }

                moveToNext()

            }

            close()

        }

        return phoneNumbers

    }

    private fun getContactEmailAddresses(id: String): List<ContactMethod.Email> {

        val emailAddressCursor = getContactDataCursor(id, ContactsContract.CommonDataKinds.Email.CONTENT_URI) ?: return emptyList()

        val emailAddresses = ArrayList<ContactMethod.Email>()

        emailAddressCursor.run {

            moveToFirst()

            while (!isAfterLast) {

                // For e-mail rows the address is stored in the DATA column.
                val emailAddress = getString(getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))

                val type = getInt(getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE))

                val typeLabel = when (type) {

                    Email.TYPE_CUSTOM -> "Custom"

                    Email.TYPE_HOME -> "Home"

                    Email.TYPE_MOBILE -> "Mobile"

                    Email.TYPE_WORK -> "Work"

                    Email.TYPE_OTHER -> "Other"

                    else -> null

                }

                // As with phone numbers, addresses of unlisted types are dropped.
                if (typeLabel != null) {

                    emailAddresses.add(ContactMethod.Email(typeLabel, emailAddress))

                }

                moveToNext()

            }

            close()

        }

        return emailAddresses

    }

    private fun getContactsCursor(): Cursor? =
        contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)

    private fun getContactDataCursor(id: String, uri: Uri): Cursor? =
        contentResolver.query(uri, null, "${ContactsContract.Data.CONTACT_ID} = ?", arrayOf(id), null)

}

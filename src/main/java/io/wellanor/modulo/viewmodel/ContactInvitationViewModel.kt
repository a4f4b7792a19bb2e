/*
 * Loads contacts from the repository and sends invitations to the chosen ones, publishing each
 * result wrapped in Data. Both operations share one loading flag, so either blocks the other while
 * it runs, and all subscriptions go into one composite that is cleared with the view model.
 * Contacts sit in a BehaviorSubject so late subscribers get the last list, while invitation
 * results are one-shot events.
 */
package io.wellanor.modulo.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.wellanor.modulo.data.ContactsRepository
import io.wellanor.modulo.data.SessionRepository
import io.wellanor.modulo.model.Data
import io.wellanor.modulo.model.DataState
import io.wellanor.modulo.utility.extensions.applySchedulers
import io.wellanor.modulo.utility.extensions.mapToData
import io.wellanor.modulo.utility.validation.EmailValidator
import io.wellanor.modulo.utility.validation.PhoneNumberValidator
import io.wellanor.modulo.viewmodel.list.ContactViewModel
import io.wellanor.wellanorSdk.WellaNorEmailInvitation
import io.wellanor.wellanorSdk.WellaNorInvitation
import io.wellanor.wellanorSdk.WellaNorInvitationResponse
import io.wellanor.wellanorSdk.WellaNorPhoneNumberInvitation
import javax.inject.Inject

class ContactInvitationViewModel @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val contactsRepository: ContactsRepository,
    private val phoneNumberValidator: PhoneNumberValidator,
    private val emailValidator: EmailValidator
) : ViewModel() {

    val loading = BehaviorSubject.createDefault(false)
    val contacts = BehaviorSubject.create<Data<List<ContactViewModel>>>()
    /**
     * Shares its name with the parameter of requestInvitation, hence this.invitations when
     * publishing.
     */
    val invitations = PublishSubject.create<Data<WellaNorInvitationResponse>>()

    private var disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.clear()

        super.onCleared()
    }

    fun getContacts() {
        if (loading.value == true) {
            return
        }

        // Once contacts holds a SUCCESS value, later calls return without refetching; an absent or
        // failed value allows a retry.
        if (contacts.hasValue() && contacts.value?.getState() == DataState.SUCCESS) {
            return
        }

        disposables.add(
            contactsRepository.getContacts()
                .map { it.map { contact -> ContactViewModel(contact) } }
                .mapToData()
                .applySchedulers()
                .doOnSubscribe { loading.onNext(true) }
                .doOnSuccess { loading.onNext(false) }
                .subscribe { contacts.onNext(it) }
        )

    }

    fun requestInvitation(invitations: List<WellaNorInvitation>) {
        if (loading.value == true) {
            return
        }

        // Throws to the caller on an empty list or the first invalid entry, before loading is set.
        validate(invitations)

        disposables.add(
            sessionRepository.inviteUsers(invitations)
                .mapToData()
                .applySchedulers()
                .doOnSubscribe { loading.onNext(true) }
                .doOnSuccess { loading.onNext(false) }
                .subscribe { this.invitations.onNext(it) }
        )

    }

    private fun validate(invitations: List<WellaNorInvitation>) {
        if (invitations.isEmpty()) {
            throw Exception("Please select one or more contacts to send invitations to")
        }

        // Email and phone invitations go through their validators; any other type yields null and
        // passes. The first error of the first failing invitation is thrown, so a bad second email
        // stops the loop at that entry.
        invitations.forEach {
            when (it) {
                is WellaNorEmailInvitation -> emailValidator.validate(it.email)
                is WellaNorPhoneNumberInvitation -> phoneNumberValidator.validate(it.number.countryCode, it.number.phoneNumber)
                else -> null
            }?.firstOrNull()
                ?.let { throw it.toException() }
        }

    }
}

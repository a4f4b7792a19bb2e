/*
 * Sends a single email invitation through SessionRepository and exposes the busy flag and the
 * outcome as subjects. requestInvitation drops calls while loading is true, then validates the
 * address and throws the first validation problem before any request is made. The response is
 * wrapped into a Data value by mapToData and emitted on invitation.
 */
package io.wellanor.modulo.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.wellanor.modulo.data.SessionRepository
import io.wellanor.modulo.model.Data
import io.wellanor.modulo.utility.extensions.applySchedulers
import io.wellanor.modulo.utility.extensions.mapToData
import io.wellanor.modulo.utility.validation.EmailValidator
import io.wellanor.wellanorSdk.WellaNorEmailInvitation
import io.wellanor.wellanorSdk.WellaNorInvitationResponse
import javax.inject.Inject

class EmailInvitationViewModel @Inject constructor(
    private val repository: SessionRepository,
    private val emailValidator: EmailValidator
) : ViewModel() {

    private var disposable: Disposable? = null
    val loading = BehaviorSubject.createDefault<Boolean>(false)
    /**
     * This is a PublishSubject, so only subscribers present at emission see the result; nothing is
     * replayed to late subscribers.
     */
    val invitation = PublishSubject.create<Data<WellaNorInvitationResponse>>()

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    fun requestInvitation(email: String?) {

        if (loading.value == true) return
        validate(email)

        val invitations = listOf(WellaNorEmailInvitation(email))

        disposable = repository.inviteUsers(invitations)
            .mapToData()
            .applySchedulers()
            .doOnSubscribe { loading.onNext(true) }
            .doOnSuccess { loading.onNext(false) }
            .subscribe({ invitation.onNext(it) })
    }

    private fun validate(email: String?) {
        emailValidator.validate(email).firstOrNull()?.let { throw it.toException() }
    }
}

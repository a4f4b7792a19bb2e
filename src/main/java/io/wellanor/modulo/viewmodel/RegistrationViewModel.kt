/*
 * Registers a new user from team, user name, email and token input and publishes the resulting
 * session. requestRegistration checks every field synchronously, then subscribes to the repository
 * call. Loading goes up on subscribe and down on success, so further calls are ignored in between.
 */
package io.wellanor.modulo.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.wellanor.modulo.data.SessionRepository
import io.wellanor.modulo.model.Data
import io.wellanor.modulo.model.Session
import io.wellanor.modulo.utility.extensions.applySchedulers
import io.wellanor.modulo.utility.extensions.mapToData
import io.wellanor.modulo.utility.validation.EmailValidator
import io.wellanor.modulo.utility.validation.TeamValidator
import io.wellanor.modulo.utility.validation.TokenValidator
import io.wellanor.modulo.utility.validation.UserNameValidator
import javax.inject.Inject

class RegistrationViewModel @Inject constructor(
    private val repository: SessionRepository,
    private val teamValidator: TeamValidator,
    private val userNameValidator: UserNameValidator,
    private val tokenValidator: TokenValidator,
    private val emailValidator: EmailValidator
) : ViewModel() {

    val loading: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    val session: PublishSubject<Data<Session>> = PublishSubject.create()

    /**
     * Reassigned on each registration; onCleared disposes only the latest one.
     */
    private var disposable: Disposable? = null

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    fun requestRegistration(team: String?, user: String?, email: String?, token: String?) {
        if (loading.value == true) {
            return
        }

        validate(team, user, email, token)

        // Reached only when all four validators returned no errors.
        val request = repository.register(team!!, user!!, email!!, token!!)
        disposable = request
            .mapToData()
            .applySchedulers()
            .doOnSubscribe { loading.onNext(true) }
            .doOnSuccess { loading.onNext(false) }
            .subscribe { it ->
                this.session.onNext(it)
            }
    }

    /**
     * Fields are checked in a fixed order (team, user, email, token), and only the first error of
     * the first failing field is thrown. With a blank team and a malformed email, the caller sees
     * just the team error.
     */
    private fun validate(team: String?, user: String?, email: String?, token: String?) {
        teamValidator.validate(team)
            .firstOrNull()
            ?.let { throw it.toException() }

        userNameValidator.validate(user)
            .firstOrNull()
            ?.let { throw it.toException() }

        emailValidator.validate(email)
            .firstOrNull()
            ?.let { throw it.toException() }

        tokenValidator.validate(token)
            .firstOrNull()
            ?.let { throw it.toException() }
    }
}

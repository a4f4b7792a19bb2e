/*
 * Signs a user in with an email, a password and a team name through SessionRepository.
 * authenticate normalizes the team name, validates all three inputs and throws the first problem
 * it finds. After that it subscribes to the repository call, with loading raised while the call
 * runs. The result arrives on session as a Data value, and because session is a BehaviorSubject
 * the latest result is replayed to new subscribers.
 */
package io.wellanor.modulo.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.wellanor.modulo.data.SessionRepository
import io.wellanor.modulo.model.Data
import io.wellanor.modulo.model.Session
import io.wellanor.modulo.utility.extensions.applySchedulers
import io.wellanor.modulo.utility.extensions.mapToData
import io.wellanor.modulo.utility.validation.EmailValidator
import io.wellanor.modulo.utility.validation.PasswordValidator
import io.wellanor.modulo.utility.validation.TeamValidator
import java.util.Locale
import javax.inject.Inject

class EmailVerificationViewModel @Inject constructor(
    private val repository: SessionRepository,
    private val emailValidator: EmailValidator,
    private val passwordValidator: PasswordValidator,
    private val teamValidator: TeamValidator
) : ViewModel() {

    private var disposable: Disposable? = null
    val loading = BehaviorSubject.createDefault<Boolean>(false)
    val session = BehaviorSubject.create<Data<Session>>()

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    fun authenticate(email: String, password: String, team: String) {

        if (loading.value == true) return
        // Formatting comes before validation, so the validator and the repository both see the
        // normalized name; for example, "My Team" becomes "my-team".
        val formattedTeam = formatTeam(team)
        validate(email, password, formattedTeam)

        disposable = repository.authenticate(email, password, formattedTeam)
            .mapToData()
            .applySchedulers()
            .doOnSubscribe { loading.onNext(true) }
            .doOnSuccess { loading.onNext(false) }
            .subscribe({ session.onNext(it) })
    }

    /**
     * Checks run in the order team, email, password, and only the first problem from the first
     * failing check is thrown, so later fields are not examined.
     */
    private fun validate(email: String, password: String, team: String) {
        teamValidator.validate(team).firstOrNull()?.let { throw it.toException() }
        emailValidator.validate(email).firstOrNull()?.let { throw it.toException() }
        passwordValidator.validate(password).firstOrNull()?.let { throw it.toException() }
    }

    /**
     * Locale.ROOT keeps lowercasing independent of the device language; only plain spaces become
     * hyphens, and other whitespace stays as it is.
     */
    private fun formatTeam(team: String) = team.lowercase(Locale.ROOT).replace(" ", "-")
}

/*
 * Handles a password reset request. The team name is normalized, the team and email are validated,
 * and the repository call then runs asynchronously while two subjects report progress and outcome.
 * loading becomes true on subscribe and false on success, and it also blocks a second request
 * while it is true. reset receives the result as Data, and a validation failure is thrown straight
 * out of resetPassword.
 */
package io.wellanor.modulo.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.wellanor.modulo.data.SessionRepository
import io.wellanor.modulo.model.Data
import io.wellanor.modulo.utility.extensions.applySchedulers
import io.wellanor.modulo.utility.extensions.mapToData
import io.wellanor.modulo.utility.validation.EmailValidator
import io.wellanor.modulo.utility.validation.TeamValidator
import java.util.Locale
import javax.inject.Inject

class ResetPasswordViewModel @Inject constructor(
    private val repository: SessionRepository,
    private val emailValidator: EmailValidator,
    private val teamValidator: TeamValidator
) : ViewModel() {

    private var disposable: Disposable? = null
    val loading = BehaviorSubject.createDefault(false)
    val reset = BehaviorSubject.create<Data<Boolean>>()

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    fun resetPassword(team: String, email: String) {
        // Repeat calls are ignored while an earlier request is still marked as loading.
        if (loading.value == true) return

        formatTeam(team).also { formattedTeam ->
            validate(formattedTeam, email)
            // The formatted team, not the raw input, is both validated and sent.
            disposable = repository.resetPassword(formattedTeam, email)
                .mapToData()
                .applySchedulers()
                .doOnSubscribe { loading.onNext(true) }
                .doOnSuccess { loading.onNext(false) }
                .subscribe { session -> reset.onNext(session) }
        }
    }

    /**
     * Throws the first team failure, or else the first email failure, so invalid input never
     * reaches the repository.
     */
    private fun validate(team: String, email: String) {
        teamValidator.validate(team).firstOrNull()?.let { throw it.toException() }
        emailValidator.validate(email).firstOrNull()?.let { throw it.toException() }
    }

    /**
     * Example: "My Team" becomes "my-team". Locale.ROOT keeps the lowercasing independent of the
     * device language.
     */
    private fun formatTeam(team: String) = team.lowercase(Locale.ROOT).replace(" ", "-")
}

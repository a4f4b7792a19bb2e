/*
 * Creates a team through TeamRepository and publishes progress on the state subject, which starts
 * at Idle. createTeam checks the name synchronously and throws on the first validation problem, so
 * callers must be ready to catch it. Otherwise it subscribes to the repository call and moves
 * state to InProgress, then either to Complete with the result or to Error followed by Idle.
 */
package io.wellanor.modulo.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.wellanor.modulo.data.TeamRepository
import io.wellanor.modulo.utility.validation.TeamValidator
import javax.inject.Inject

class CreateTeamViewModel @Inject constructor(
    private val repository: TeamRepository,
    private val teamValidator: TeamValidator
) : ViewModel() {

    private var disposable: Disposable? = null
    val state = BehaviorSubject.createDefault<RequestState>(RequestState.Idle)

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    fun createTeam(team: String?) {

        // A call made while a request is InProgress is ignored.
        if (state.value == RequestState.InProgress) return
        validate(team)

        disposable = repository.createTeam(team!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { state.onNext(RequestState.InProgress) }
            .subscribe({
                state.onNext(RequestState.Complete(it))
            }, {
                state.onNext(RequestState.Error(it))
                // Returning to Idle after Error lets the guard above accept a retry.
                state.onNext(RequestState.Idle)
            })
    }

    private fun validate(team: String?) {
        teamValidator.validate(team).firstOrNull()?.let { throw it.toException() }
    }
}

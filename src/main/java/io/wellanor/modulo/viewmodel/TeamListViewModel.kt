/*
 * Publishes the team list as a TeamListState. Cached teams are shown at once when present,
 * otherwise Loading, and a network fetch then replaces them.
 */
package io.wellanor.modulo.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.wellanor.modulo.data.TeamRepository
import javax.inject.Inject

class TeamListViewModel @Inject constructor(
    private val repository: TeamRepository
) : ViewModel() {

    private var disposable: Disposable? = null
    /**
     * Seeding from the cache gives new observers a value immediately.
     */
    val state = BehaviorSubject.createDefault(
        repository.fetchCachedTeams()?.run { TeamListState.Teams(this) } ?: TeamListState.Loading
    )

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    fun fetchTeams() {
        repository.fetchCachedTeams()?.let { state.onNext(TeamListState.Teams(it)) } ?: state.onNext(TeamListState.Loading)

        // Disposing the previous fetch stops an older response from overwriting a newer one.
        disposable?.dispose()
        // On failure, Error is emitted only while Loading is showing, so cached teams stay
        // visible.
        disposable = repository.fetchTeams()
            .subscribe(
                { teams -> state.onNext(TeamListState.Teams(teams)) },
                { if (state.value is TeamListState.Loading) { state.onNext(TeamListState.Error) } }
            )
    }
}

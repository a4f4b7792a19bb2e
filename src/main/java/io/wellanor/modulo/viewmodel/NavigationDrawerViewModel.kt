/*
 * Drives the navigation drawer. It switches a single state subject between the navigation view, a
 * loading view, a team list and an error. The name, initials and team label are computed from the
 * current user and the cached domain on each read. displayTeams shows cached teams at once and
 * then applies the repository's fetch only while the drawer is still showing teams or loading.
 */
package io.wellanor.modulo.viewmodel

import androidx.lifecycle.ViewModel

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.wellanor.modulo.data.TeamRepository
import io.wellanor.modulo.utility.PreferenceUtility
import io.wellanor.modulo.utility.UserUtility
import io.wellanor.wellanorSdk.WellaNorClient

import javax.inject.Inject

import org.apache.commons.text.WordUtils

class NavigationDrawerViewModel @Inject constructor(
    private val repository: TeamRepository,
    private val client: WellaNorClient
    ) : ViewModel() {

    private var disposable: Disposable? = null

    val state = BehaviorSubject.createDefault<ViewState>(ViewState.Navigation)

    val initials
        get() = UserUtility.getInitials(client.currentUser)

    val name
        get() = UserUtility.getDisplayName(client.currentUser)

    /**
     * Replaces hyphens with spaces and capitalizes each word, so "north-east" becomes "North
     * East". A null domain gives an empty string.
     */
    val team
        get() = WordUtils.capitalize(domain?.replace("-", " ") ?: "")

    private val domain
        get() = PreferenceUtility.getCachedApplicationDomain()

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    fun displayNavigation() {
        state.onNext(ViewState.Navigation)
    }

    /**
     * Results are dropped if the user has returned to Navigation. An error shows Error only while
     * still Loading, so cached teams stay visible when a fetch fails. Each call replaces the
     * stored disposable.
     */
    fun displayTeams() {
        // Display cached data (if available)
        repository.fetchCachedTeams()?.let { state.onNext(ViewState.Teams(it)) } ?: run { state.onNext(ViewState.Loading) }
        // Subscribe to team fetches
        disposable = repository.fetchTeams()
            .subscribe(
                { if (state.value !is ViewState.Navigation) state.onNext(ViewState.Teams(it)) },
                { if (state.value is ViewState.Loading) state.onNext(ViewState.Error) })
    }

}

/*
 * Loads users from UserRepository, sorts them so that display names starting with a letter come
 * first, wraps each user in a CreateEntityUserViewModel and hands the list to listModel.
 * fetchUsers and fetchAdditionalUsers share the isLoading flag, so only one request runs at a time
 * and a call made while one is in flight is dropped. Each request reports its start, completion or
 * failure to listModel and mirrors the busy flag through the loading subject. All subscriptions go
 * into one CompositeDisposable, which is cleared in onCleared.
 */
package io.wellanor.modulo.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.wellanor.modulo.data.UserRepository
import io.wellanor.modulo.utility.UserUtility
import io.wellanor.modulo.viewmodel.list.CreateEntityListViewModel
import io.wellanor.modulo.viewmodel.list.CreateEntityUserViewModel
import io.wellanor.wellanorSdk.WellaNorUser
import javax.inject.Inject

class CreateEntityViewModel @Inject constructor(private val userRepository: UserRepository) : ViewModel() {

    enum class RequestState {
        IDLE,
        FETCHING,
        ERROR
    }

    /**
     * Plain copy of the busy state, read by both fetch guards; it stays in step with loading only
     * when it is changed through setLoading.
     */
    private var isLoading = false
    var requestState = RequestState.IDLE
        private set(value) {
            field = value
            request.onNext(value)
        }

    /**
     * Built during construction, so isAdmin is read from the repository's authenticated user once
     * and passed as a value; later changes to the admin flag do not reach the list model.
     */
    val listModel = CreateEntityListViewModel(isAdmin)
    val request = PublishSubject.create<RequestState>()
    /**
     * Starts as false, so a new subscriber gets the current busy state at once.
     */
    val loading = BehaviorSubject.createDefault(false)

    private var disposables = CompositeDisposable()

    private fun setLoading(value: Boolean) {
        isLoading = value
        loading.onNext(value)
    }

    val isMoreDataAvailable: Boolean
        get() {
            // True while the repository reports its user cache as incomplete; callers can use this
            // to decide whether to request another batch.
            return !userRepository.isUserCacheComplete
        }

    val isAdmin: Boolean
        get() {
            return userRepository.authenticatedUser.isTeamAdmin
        }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    fun fetchUsers(invalidateCache: Boolean = false) {

        // The flag is cleared in both the success and the error callbacks, so a failed load does
        // not block later calls.
        if (!isLoading) {

            setLoading(true)
            // invalidateCache is forwarded both to the list model and to the repository.
            listModel.onLoadStarted(invalidateCache)

            // Sorting and wrapping run on the io scheduler chosen by subscribeOn, and only the
            // finished list is delivered on the main thread.
            disposables.add(userRepository.fetchUsers(invalidateCache)
                .map { it.sortedWith(Comparator { lhs, rhs -> compareUsers(lhs, rhs) }) }
                .map { it.map { CreateEntityUserViewModel(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    setLoading(false)
                    listModel.onLoadCompleted(it)
                }, {
                    setLoading(false)
                    listModel.onLoadFailed()
                }))
        }
    }

    /**
     * Uses the same flow as fetchUsers but asks the repository for the next batch, and tells the
     * list model a load started using its default arguments.
     */
    fun fetchAdditionalUsers() {

        if (!isLoading) {

            setLoading(true)
            listModel.onLoadStarted()

            disposables.add(userRepository.fetchAdditionalUsers()
                .map { it.sortedWith(Comparator { lhs, rhs -> compareUsers(lhs, rhs) }) }
                .map { it.map { CreateEntityUserViewModel(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    setLoading(false)
                    listModel.onLoadCompleted(it)
                }, {
                    setLoading(false)
                    listModel.onLoadFailed()
                }))
        }
    }

    /**
     * This Comparator brings names starting with a letter to the top of the
     * list and pushes the remaining names to the bottom. Otherwise orders
     * by the display name.
     */
    private fun compareUsers(lhs: WellaNorUser, rhs: WellaNorUser): Int {

        val lhsDisplayName = UserUtility.getDisplayName(lhs)
        val rhsDisplayName = UserUtility.getDisplayName(rhs)

        // An empty display name has no first character, so it counts as not starting with a letter
        // and sorts to the bottom.
        val lhsStartsWithLetter = lhsDisplayName.firstOrNull()?.isLetter() == true
        val rhsStartsWithLetter = rhsDisplayName.firstOrNull()?.isLetter() == true

        // Names in the same group are ordered by String.compareTo, which compares UTF-16 code
        // units and is case-sensitive, so "Bob" sorts before "alice" and "9lives" sorts after
        // both.
        return when {
            lhsStartsWithLetter && !rhsStartsWithLetter -> -1
            !lhsStartsWithLetter && rhsStartsWithLetter -> 1
            else -> lhsDisplayName.compareTo(rhsDisplayName)
        }
    }
}

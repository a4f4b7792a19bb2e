/*
 * Runs start-up authentication. It reads the cached token and domain, checks each one with its
 * validator, then asks SessionRepository to authenticate with them. Progress is published on
 * loading, and the result, wrapped as Data by mapToData, is published on session. The three flags
 * read client or preference state again on every access.
 */
package io.wellanor.modulo.viewmodel

import androidx.lifecycle.ViewModel

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.wellanor.modulo.data.SessionRepository
import io.wellanor.modulo.model.Data
import io.wellanor.modulo.model.Session
import io.wellanor.modulo.utility.PreferenceUtility
import io.wellanor.modulo.utility.extensions.applySchedulers
import io.wellanor.modulo.utility.extensions.mapToData
import io.wellanor.modulo.utility.validation.TeamValidator
import io.wellanor.modulo.utility.validation.TokenValidator
import io.wellanor.wellanorSdk.WellaNorClient

import javax.inject.Inject

class InitializationViewModel @Inject constructor(
    private val repository: SessionRepository,
    private val tokenValidator: TokenValidator,
    private val teamValidator: TeamValidator
) : ViewModel() {

    private var disposable: Disposable? = null
    /**
     * Starts as false and becomes true when the request is subscribed. It goes back to false only
     * on success. While it is true, authenticate returns at once, so requests do not overlap.
     */
    val loading = BehaviorSubject.createDefault(false)
    /**
     * This is a PublishSubject, so only observers subscribed before the result arrives receive it.
     * Nothing is replayed to later subscribers.
     */
    val session = PublishSubject.create<Data<Session>>()

    val isAuthenticated
        get() = WellaNorClient.isUserSessionActive()

    val isCachedSessionAvailable
        get() = PreferenceUtility.isCachedSessionAvailable()

    val isCachedSessionTokenAvailable
        get() = PreferenceUtility.isCachedAuthenticationTokenPresent()

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    fun authenticate() {
        if (loading.value == true) return

        // Fetch cached authentication token and domain
        val token = PreferenceUtility.getCachedAuthenticationToken()
        val domain = PreferenceUtility.getCachedApplicationDomain()

        // Perform validation
        validate(token, domain)

        disposable = repository.authenticate(token!!, domain!!)
            .mapToData()
            .applySchedulers()
            .doOnSubscribe { loading.onNext(true) }
            .doOnSuccess { loading.onNext(false) }
            .subscribe { session.onNext(it) }
    }

    /**
     * Checks the token first and then the subdomain. Each validator returns a list of problems,
     * and only its first entry is thrown, as an exception, so authenticate stops before any
     * request is made.
     */
    private fun validate(token: String, subdomain: String) {
        tokenValidator.validate(token).firstOrNull()?.apply {
            throw toException()
        }
        teamValidator.validate(subdomain).firstOrNull()?.apply {
            throw toException()
        }
    }

}

package io.wellanor.modulo.data

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.wellanor.modulo.utility.extensions.formattedMessage
import io.wellanor.wellanorSdk.WellaNorClient
import io.wellanor.wellanorSdk.WellaNorSession
import io.wellanor.wellanorSdk.WellaNorUserError
import io.wellanor.wellanorSdk.exceptions.WellaNorApiException

/** This class defines the current team, and also provides a convenience
 * interface for interacting with the WellaNorSdk specifically related to Teams.
 */
class TeamRepository(private val client: WellaNorClient) {

    /**
     * Stays null until fetchTeams succeeds. createTeam only appends to a list that fetchTeams set,
     * so a team created before any fetch is not cached.
     */
    private var cache: List<WellaNorSession>? = null
    private val disposables = CompositeDisposable()

    /** Explicitly invalidates the repository cache */
    fun invalidateCache() { cache = null }

    /** Simple retrieves the cache as is */
    fun fetchCachedTeams(): List<WellaNorSession>? { return cache }

    /** Retrieve the teams */
    fun fetchTeams(): Observable<List<WellaNorSession>> {
        // publish().refCount(2) shares one request between the cache subscriber below and the
        // caller. Nothing runs until both have subscribed, so the request starts only when the
        // caller subscribes.
        val flow = Observable.create<List<WellaNorSession>> { emitter ->
            try {
                val response = client.requestUserTeams()
                when (response.sessions) {
                    // No sessions means failure. The first reported error becomes the exception,
                    // or a default message if none was sent.
                    null -> emitter.onError(response.errors.firstOrNull().toException())
                    else -> {
                        emitter.onNext(response.sessions.toList())
                        emitter.onComplete()
                    }
                }
            } catch (error: Throwable) {
                emitter.onError(error)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .publish()
            .refCount(2)

        // Forward the results to the cache as well
        disposables.add(flow
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { cache = ArrayList(it) }, /* successAction */
                { /* Do Nothing, suppress errors */ }, /* errorAction */
                { /* Do Nothing, suppress completions */ }  /* completionAction */
            ))
        // The cache is filled only after the caller subscribes to this flow.
        return flow
    }

    /** Create a new team */
    fun createTeam(team: String) : Observable<WellaNorSession> {
        // Same sharing as fetchTeams: the request waits for the caller to become the second
        // subscriber.
        val flow = Observable.create<WellaNorSession> { emitter ->
            try {
                val response = client.createTeam(team)
                when (response.session) {
                    null -> emitter.onError(response.errors.firstOrNull().toException())
                    else -> {
                        emitter.onNext(response.session)
                        emitter.onComplete()
                    }
                }
            } catch (error: Throwable) {
                emitter.onError(error)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .publish()
            .refCount(2)

        // Forward the results to the cache as well
        disposables.add(flow
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { (cache as? ArrayList<WellaNorSession>)?.add(it) }, /* successAction */
                { /* Do Nothing, suppress errors */ }, /* errorAction */
                { /* Do Nothing, suppress completions */ }  /* completionAction */
            ))
        return flow
    }

    /** Generates an exception from the error, with a default message if the error is null */
    private fun WellaNorUserError?.toException() : WellaNorApiException {
        // Every API failure mapped here carries status 422, whatever the server's error was.
        return WellaNorApiException(422, this?.formattedMessage() ?: "An unknown error has occurred")
    }

}

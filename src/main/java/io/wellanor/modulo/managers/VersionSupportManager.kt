package io.wellanor.modulo.managers

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.wellanor.modulo.model.VersionResponse
import io.wellanor.modulo.model.VersionSupport
import io.wellanor.modulo.model.VersionSupportResponse
import io.wellanor.modulo.network.VersionApi
import java.io.IOException
import java.util.Date

/**
 * Manager that interfaces with the [VersionApi] to provide information on which version of the App must be installed.
 */
class VersionSupportManager(val api: VersionApi) {
    companion object {
        /**
         * In ms, compared with Date().time.
         */
        const val Expiration = 3600000 // 1 hour
    }

    // Will store the cached response.
    private var cached: VersionSupport? = null
    // Will store the cached response timestamp.
    private var cachedAt: Long = 0

    // Version request observable which is shared between subscribers.
    private var request: Observable<VersionResponse>? = null

    // Subscription for the version request.
    private var disposable: Disposable? = null

    /**
     * Gets version configuration
     *
     * This operation will do memoization of the version configuration. It will immediately return the last
     * cached value, if it exists and has not expired, or will check for the version configuration through
     * the [VersionApi] interface.
     *
     */
    fun checkVersionSupport(): Observable<VersionResponse> {
        // If the time is still valid return the cached value.
        cached?.takeIf { Date().time < (cachedAt + Expiration) }?.run {
            // Only successes are cached, so after a Failure the next call goes to the network
            // again.
            return Observable.just(VersionResponse.Success(this))
        }

        request = checkVersionSupportRequest()
            .map { r ->
                when (val versions = r.versions) {
                    // A response without versions is reported as Failure, not as an error.
                    null -> VersionResponse.Failure
                    else -> VersionResponse.Success(versions)
                }
            }
            .onErrorReturn { VersionResponse.Failure }
            // The operation will be handled by an IO Thread.
            .subscribeOn(Schedulers.io())
            // When the resources is available the response will be consumed by
            // the Android Main thread and we will be able to update the UI.
            .observeOn(AndroidSchedulers.mainThread())
            .publish() // Used to make the observable hot and share the request between subscribers.
            .autoConnect(2) // Connects once both the internal and the caller's subscription exist.

        disposable = request!!.subscribe({ response -> // Cache the value.
            (response as? VersionResponse.Success)?.let {
                cached = it.versions
                // Expiry counts from when the result reaches the main thread, not from when the
                // request was sent.
                cachedAt = Date().time
            }
        }, { // in case of an error reset subscription.
            request = null
            disposable = null
        }, { // Mark the subscription as completed.
            // Completion drops the handles so the next call builds a fresh request.
            request = null
            disposable = null
        })

        return request as Observable<VersionResponse>
    }

    /**
     * Checks version support through the [VersionApi] interface.
     */
    private fun checkVersionSupportRequest() : Observable<VersionSupportResponse> = Observable.create {
        try {
            val response = api.getVersionSupport().execute()

            if (response.isSuccess) {
                it.onNext(response.body())
                it.onComplete()
            }
            else {
                // A non-success HTTP status becomes an error carrying the error body text.
                it.onError(Exception(response.errorBody().string()))
            }
        }
        catch (exception: IOException) {
            // Only IOException is turned into an error here.
            it.onError(exception)
        }
    }
}

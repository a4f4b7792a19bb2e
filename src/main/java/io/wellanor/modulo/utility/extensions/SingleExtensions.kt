package io.wellanor.modulo.utility.extensions

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.wellanor.modulo.model.Data

/**
 * Errors become a successful Data holding a null value and the error's message, which may be null.
 * Subscribers never receive onError.
 */
fun <T> Single<T>.mapToData(): Single<Data<T>> {
    return this
        .map { Data<T>(it, null) }
        .onErrorResumeNext {
            Single.just(Data<T>(null, it.localizedMessage))
        }
}

/**
 * Upstream work runs on the io scheduler and results arrive on the main thread.
 */
fun <T> Single<T>.applySchedulers(): Single<T> {
    return this
        // Return to UI thread for result handling
        .observeOn(AndroidSchedulers.mainThread())
        // Process any logic on background thread
        .subscribeOn(Schedulers.io())
}

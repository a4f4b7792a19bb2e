/*
 * Sets the user's name: configureProfile validates the input, sends it through the repository and
 * publishes the wrapped result on user, while loading marks the request as in flight. Only one
 * request is tracked, and its disposable is released when the view model is cleared.
 */
package io.wellanor.modulo.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.wellanor.modulo.data.UserRepository
import io.wellanor.modulo.model.Data
import io.wellanor.modulo.utility.extensions.applySchedulers
import io.wellanor.modulo.utility.extensions.mapToData
import io.wellanor.modulo.utility.validation.UserNameValidator
import io.wellanor.wellanorSdk.WellaNorUser
import javax.inject.Inject

class ConfigureProfileViewModel @Inject constructor(
    private val repository: UserRepository,
    private val nameValidator: UserNameValidator
) : ViewModel() {

    val loading = BehaviorSubject.createDefault(false)
    val user = PublishSubject.create<Data<WellaNorUser>>()

    private var disposable: Disposable? = null

    override fun onCleared() {
        disposable?.dispose()

        super.onCleared()
    }

    fun configureProfile(name: String?) {
        // A call made while a request is still loading is ignored.
        if (loading.value == true) {
            return
        }

        // Throws the first validation error to the caller, so no request is made and loading stays
        // false.
        validate(name)

        disposable = repository.configureUserName(name!!)
            .mapToData()
            .applySchedulers()
            .doOnSubscribe { loading.onNext(true) }
            .doOnSuccess { loading.onNext(false) }
            .subscribe { user.onNext(it) }
    }

    private fun validate(name: String?) {
        nameValidator.validate(name).firstOrNull()?.let { throw it.toException() }
    }
}

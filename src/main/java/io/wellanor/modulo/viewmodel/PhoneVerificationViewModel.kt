/*
 * Drives the two steps of phone verification: asking the server to send a code to a number, then
 * submitting the code the user typed. Both methods share one loading flag and one disposable.
 * While either request is in flight the other call is ignored, and each new request replaces the
 * stored subscription. Results from the first step are published on request and results from the
 * second on account.
 */
package io.wellanor.modulo.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.wellanor.modulo.data.SessionRepository
import io.wellanor.modulo.model.Data
import io.wellanor.modulo.model.PhoneVerificationRequest
import io.wellanor.modulo.utility.extensions.applySchedulers
import io.wellanor.modulo.utility.extensions.mapToData
import io.wellanor.modulo.utility.validation.VerificationCodeValidator
import io.wellanor.wellanorSdk.WellaNorPhoneNumber
import io.wellanor.wellanorSdk.WellaNorVerificationResponse
import javax.inject.Inject

class PhoneVerificationViewModel @Inject constructor(
    private val repository: SessionRepository,
    private val verificationCodeValidator: VerificationCodeValidator
) : ViewModel() {

    val loading: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    val account: PublishSubject<Data<WellaNorVerificationResponse>> = PublishSubject.create()
    /**
     * Emits the wrapped result of requestVerificationCode; because that method has a local val of
     * the same name, it writes to this property through this.request.
     */
    val request: PublishSubject<Data<PhoneVerificationRequest>> = PublishSubject.create()

    private var disposable: Disposable? = null

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    fun requestVerificationCode(countryCode: Int, phoneNumber: String) {
        if (loading.value == true) {
            return
        }

        val teamPhoneNumber = WellaNorPhoneNumber(countryCode, phoneNumber)
        val request = repository
            .requestVerificationCode(teamPhoneNumber)
            .map { PhoneVerificationRequest(it) }

        disposable = request
            .mapToData()
            .applySchedulers()
            .doOnSubscribe { loading.onNext(true) }
            .doOnSuccess { loading.onNext(false) }
            .subscribe { it ->
                this.request.onNext(it)
            }

    }


    fun submitVerificationCode(code: String?, countryCode: Int, phoneNumber: String) {
        if (loading.value == true) {
            return
        }

        val teamPhoneNumber = WellaNorPhoneNumber(countryCode, phoneNumber)
        // Throws the first validation error synchronously, before loading is touched and before
        // any repository call is built.
        validate(code)
        val request = repository.submitVerificationCode(teamPhoneNumber, code!!)

        disposable = request
            .mapToData()
            .applySchedulers()
            .doOnSubscribe { loading.onNext(true) }
            .doOnSuccess { loading.onNext(false) }
            .subscribe { it ->
                this.account.onNext(it)
            }

    }

    private fun validate(code: String?) {
        // Only the first reported error is used; an empty list means the code passed.
        verificationCodeValidator
            .validate(code)
            .firstOrNull()
            ?.let { throw it.toException() }
    }
}

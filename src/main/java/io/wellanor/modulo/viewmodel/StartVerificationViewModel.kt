/*
 * Starts phone verification. The entered country code and number are validated, parsed, split into
 * a country code and a national part, and sent to the repository, and the response is wrapped as a
 * PhoneVerificationRequest. Progress goes to loading, which also blocks a second request while it
 * is true. Results go to request, a PublishSubject, so only observers already subscribed see them.
 * defaultCountryCode offers a prefill derived from the device locale's region.
 */
package io.wellanor.modulo.viewmodel

import androidx.lifecycle.ViewModel
import com.google.i18n.phonenumbers.PhoneNumberUtil
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.wellanor.modulo.data.SessionRepository
import io.wellanor.modulo.model.Data
import io.wellanor.modulo.model.PhoneVerificationRequest
import io.wellanor.modulo.utility.extensions.applySchedulers
import io.wellanor.modulo.utility.extensions.mapToData
import io.wellanor.modulo.utility.parser.PhoneNumberParser
import io.wellanor.modulo.utility.validation.PhoneNumberValidator
import io.wellanor.wellanorSdk.WellaNorPhoneNumber
import io.wellanor.wellanorSdk.exceptions.WellaNorApiException
import java.util.Locale
import javax.inject.Inject

class StartVerificationViewModel @Inject constructor(
    private val repository: SessionRepository,
    private val phoneNumberParser: PhoneNumberParser,
    private val phoneNumberValidator: PhoneNumberValidator,
    private val phoneNumberUtil: PhoneNumberUtil
) : ViewModel() {

    private var disposable: Disposable? = null
    val loading = BehaviorSubject.createDefault(false)
    val request = PublishSubject.create<Data<PhoneVerificationRequest>>()

    /**
     * Recomputed on each read. For a locale whose country is US, this yields "1".
     */
    val defaultCountryCode: String
        get() = phoneNumberUtil.getCountryCodeForRegion(Locale.getDefault().country).toString()

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    fun requestVerificationCode(countryCode: String?, phoneNumber: String?) {
        if (loading.value == true) return

        // The !! assertions below depend on this check having thrown for null input; otherwise
        // they throw NullPointerException.
        validate(countryCode, phoneNumber)

        // Parsing is chained before the repository call, so an unparseable number never produces a
        // network request.
        val requestSingle = parsePhoneNumber(countryCode!!, phoneNumber!!)
            .flatMap { repository.requestVerificationCode(it) }
            .map { PhoneVerificationRequest(it) }

        disposable = requestSingle
            .mapToData()
            .applySchedulers()
            .doOnSubscribe { loading.onNext(true) }
            .doOnSuccess { loading.onNext(false) }
            .subscribe { request.onNext(it) }
    }

    private fun validate(countryCode: String?, phoneNumber: String?) {
        phoneNumberValidator.validate(countryCode, phoneNumber).firstOrNull()?.let { throw it.toException() }
    }

    /**
     * A number the parser cannot handle is delivered as a 422 WellaNorApiException through the
     * Single, not thrown.
     */
    private fun parsePhoneNumber(countryCode: String, phoneNumber: String): Single<WellaNorPhoneNumber> {
        // Example: parsing +14155550100 gives country code 1, and removing "+1" from the E.164
        // form leaves 4155550100.
        return Single.create { emitter ->
            phoneNumberParser.parse(countryCode, phoneNumber)?.let {
                // The national part is the E.164 form without its "+<country code>" prefix
                emitter.onSuccess(
                    WellaNorPhoneNumber(
                        it.countryCode,
                        phoneNumberUtil.format(it, PhoneNumberUtil.PhoneNumberFormat.E164)
                            .replace("+${it.countryCode}", "")
                    )
                )
            } ?: run { emitter.onError(WellaNorApiException(422, "Invalid phone number")) }
        }
    }
}

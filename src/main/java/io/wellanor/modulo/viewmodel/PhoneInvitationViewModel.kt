/*
 * Turns a country code and phone number typed by the user into a server invitation and publishes
 * the outcome. requestInvitation validates synchronously, then builds a lazy Single chain that
 * parses the number, wraps it as a one-item invitation list and sends it through the repository.
 * Subscribing sets loading to true and success sets it back to false, while the wrapped result
 * goes out on invitation. While loading is true, further calls return at once.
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
import io.wellanor.modulo.utility.extensions.applySchedulers
import io.wellanor.modulo.utility.extensions.mapToData
import io.wellanor.modulo.utility.parser.PhoneNumberParser
import io.wellanor.modulo.utility.validation.PhoneNumberValidator
import io.wellanor.wellanorSdk.WellaNorInvitationResponse
import io.wellanor.wellanorSdk.WellaNorPhoneNumber
import io.wellanor.wellanorSdk.WellaNorPhoneNumberInvitation
import io.wellanor.wellanorSdk.exceptions.WellaNorApiException
import java.util.Locale
import javax.inject.Inject

class PhoneInvitationViewModel @Inject constructor(
    private val repository: SessionRepository,
    private val phoneNumberParser: PhoneNumberParser,
    private val phoneNumberValidator: PhoneNumberValidator
) : ViewModel() {

    /**
     * Maps the device locale's region to its calling code through libphonenumber, so a locale
     * whose country is "DE" yields "49".
     */
    fun getDefaultCountryCode(): String = PhoneNumberUtil
        .getInstance()
        .getCountryCodeForRegion(Locale.getDefault().country)
        .toString()

    val loading: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    val invitation: PublishSubject<Data<WellaNorInvitationResponse>> = PublishSubject.create()

    /**
     * Holds only the subscription of the most recent request; onCleared disposes it when the
     * ViewModel is destroyed.
     */
    private var disposable: Disposable? = null

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    /**
     * Returns without effect while loading is true, so repeated taps cannot start overlapping
     * invitations.
     */
    fun requestInvitation(countryCode: String?, phoneNumber: String?) {
        if (loading.value == true) {
            return
        }

        // Validate phone number and throw an exception if it's invalid.
        validate(countryCode, phoneNumber)

        // Only builds the chain: parsing and the repository call happen when it is subscribed
        // below.
        val request = parsePhoneNumber(countryCode!!, phoneNumber!!)
            .map { numbers -> numbers.map { WellaNorPhoneNumberInvitation(it) } }
            .flatMap { repository.inviteUsers(it) }

        disposable = request
            .mapToData()
            .applySchedulers()
            .doOnSubscribe { loading.onNext(true) }
            .doOnSuccess { loading.onNext(false) }
            .subscribe { it ->
                invitation.onNext(it)
            }
    }

    private fun validate(countryCode: String?, phoneNumber: String?) {
        phoneNumberValidator.validate(countryCode, phoneNumber)
            .firstOrNull()
            ?.let { throw it.toException() }
    }

    private fun parsePhoneNumber(
        countryCode: String,
        phoneNumber: String
    ): Single<List<WellaNorPhoneNumber>> {
        // Wraps the parser in a Single so that a failed parse becomes an error signal in the chain
        // rather than a thrown exception. The list always holds exactly one number because
        // inviteUsers takes a list.
        return Single.create<List<WellaNorPhoneNumber>> {
            val number = phoneNumberParser.parse(countryCode, phoneNumber)
            if (number != null) {
                val invitationPhoneNumber = WellaNorPhoneNumber(
                    number.countryCode,
                    number.nationalNumber.toString()
                )
                it.onSuccess(arrayListOf(invitationPhoneNumber))
            } else {
                it.onError(WellaNorApiException(422, "Invalid phone number"))
            }
        }
    }
}

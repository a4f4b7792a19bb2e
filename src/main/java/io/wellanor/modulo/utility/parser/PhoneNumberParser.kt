package io.wellanor.modulo.utility.parser

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

import java.util.Locale

class PhoneNumberParser(private val util: PhoneNumberUtil) {
    /**
     * Attempt to parse the phone number using
     * given country code and local phone number.
     *
     * Returns null if the phone number cannot be parsed.
     */
    fun parse(countryCode: String, phoneNumber: String): Phonenumber.PhoneNumber? {
        // Keeps digits only: "7700 900-123" becomes "7700900123".
        val parsedPhoneNumber = phoneNumber.replace("[^0-9]".toRegex(), "")
        // A non-blank country code is prefixed unchanged: "+44" plus the digits gives
        // "+447700900123".
        val localPhoneNumber = if (countryCode.isNotBlank()) {
            "${countryCode}${parsedPhoneNumber}"
        } else {
            // Without a country code, the raw input is parsed unchanged.
            phoneNumber
        }

        return try {
            // The device's locale region applies only when the number has no leading '+'.
            util.parse(localPhoneNumber, Locale.getDefault().country)
        } catch (error: NumberParseException) {
            null
        }
    }
}

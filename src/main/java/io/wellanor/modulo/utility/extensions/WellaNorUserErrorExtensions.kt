/*
 * Turns an error code into a user-facing message, filling in the error's field for codes about one
 * field. A null or unrecognised code gets the generic message.
 */
package io.wellanor.modulo.utility.extensions

import io.wellanor.wellanorSdk.WellaNorUserError

import org.apache.commons.lang3.text.WordUtils

fun WellaNorUserError.formattedMessage(): String {
    val message = when (code) {
        null -> "An unknown error has occurred"

        "ALREADY_TAKEN" -> String.format("%s is already taken", field)
        "APP_USER_LIMIT_REACHED" -> "The user limit for this application has been reached"

        "PHONE_NUMBER_VERIFICATION_LIMIT_EXCEEDED" -> "Too many attempts have been made to verify the provided code"
        "PHONE_NUMBER_VERIFICATION_LOCKED" -> "The provided phone number has been locked due to requesting too many verification codes"

        "INVALID_FORMAT" -> String.format("%s is invalid", field)

        "APP_ADMIN_PERMISSION_REQUIRED" -> "This action can only be performed by the application admin"

        "NOT_FOUND" -> String.format("%s could not be found", field)

        "PHONE_NUMBER_VERIFICATION_CODE_EXPIRED" -> "The provided verification code has expired"

        else -> "An unknown error has occurred"
    }

    // Lowercases everything, then capitalises the first letter and any letter after a '.', so a
    // field "Email" gives "Email is already taken", but "phoneNumber" gives "Phonenumber is
    // invalid".
    return WordUtils.capitalizeFully(message, '.')
}

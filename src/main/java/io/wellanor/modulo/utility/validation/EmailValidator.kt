/*
 * Checks one email string and reports either a missing address or one that fails Android's
 * Patterns.EMAIL_ADDRESS check.
 */
package io.wellanor.modulo.utility.validation

import android.util.Patterns

class EmailValidator : Validator() {
    private var email: String? = null

    override fun validate(): List<ValidationError> {
        errors.clear()

        // A blank value gets the missing message, so the !! below only sees non-null text.
        if (email.isNullOrBlank()) {
            errors.add(ValidationError("email", "Please enter your email address"))
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email!!).matches()) {
            errors.add(ValidationError("email", "Please enter a valid email address"))
        }

        return errors
    }

    fun validate(email: String?): List<ValidationError> {
        this.email = email
        return validate()
    }
}

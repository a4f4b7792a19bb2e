/*
 * Checks that a verification code is present and exactly six characters long.
 */
package io.wellanor.modulo.utility.validation

class VerificationCodeValidator : Validator() {
    private var code: String? = null

    override fun validate(): List<ValidationError> {
        errors.clear()

        if (code.isNullOrBlank()) {
            errors.add(ValidationError("code", "Please enter your 6 digit verification code"))
        } else if (code!!.length != 6) {
            errors.add(ValidationError("code", "Please enter a valid 6 digit verification code"))
        }

        return errors
    }

    fun validate(code: String?): List<ValidationError> {
        this.code = code
        return validate()
    }
}

/*
 * Reports only a missing or blank authentication token and does not check its content.
 * validate(token) stores it, then runs the check.
 */
package io.wellanor.modulo.utility.validation

class TokenValidator : Validator() {
    private var token: String? = null

    override fun validate(): List<ValidationError> {
        errors.clear()

        if (token.isNullOrBlank()) {
            errors.add(ValidationError("token", "Authentication token is missing or blank"))
        }

        return errors
    }

    fun validate(token: String?): List<ValidationError> {
        this.token = token
        return validate()
    }
}

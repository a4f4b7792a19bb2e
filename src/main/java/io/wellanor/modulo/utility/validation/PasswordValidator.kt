/*
 * Checks only that a password is present and not blank, with no length or strength rule.
 * validate(password) stores the value, then runs the check.
 */
package io.wellanor.modulo.utility.validation

class PasswordValidator : Validator() {
    private var password: String? = null

    override fun validate(): List<ValidationError> {
        errors.clear()

        if (password.isNullOrBlank()) {
            errors.add(ValidationError("password", "Please enter your password"))
        }

        return errors
    }

    fun validate(password: String?): List<ValidationError> {
        this.password = password
        return validate()
    }
}

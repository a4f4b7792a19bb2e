/*
 * Requires only a non-blank name and reports the error under the property "name". validate(name)
 * stores the value first.
 */
package io.wellanor.modulo.utility.validation

class UserNameValidator : Validator() {
    private var name: String? = null

    override fun validate(): List<ValidationError> {
        errors.clear()

        if (name.isNullOrBlank()) {
            errors.add(ValidationError("name", "Please enter your name"))
        }

        return errors
    }

    fun validate(name: String?): List<ValidationError> {
        this.name = name
        return validate()
    }
}

/*
 * Checks that a country code and a phone number are both present. Each missing one is reported
 * separately, so both errors can come back together, and neither value's format is checked.
 */
package io.wellanor.modulo.utility.validation

class PhoneNumberValidator : Validator() {
    private var countryCode: String? = null
    private var phoneNumber: String? = null

    override fun validate(): List<ValidationError> {
        errors.clear()

        if (countryCode.isNullOrBlank()) {
            errors.add(ValidationError("countryCode", "Please enter a country code"))
        }

        if (phoneNumber.isNullOrBlank()) {
            errors.add(ValidationError("phoneNumber", "Please enter a phone number"))
        }

        return errors
    }

    fun validate(countryCode: String?, phoneNumber: String?): List<ValidationError> {
        this.countryCode = countryCode
        this.phoneNumber = phoneNumber
        return validate()
    }

    /**
     * An Int is turned into its decimal string, which is never blank. For example, 44 becomes
     * "44", so only the phone number can fail.
     */
    fun validate(countryCode: Int, phoneNumber: String?): List<ValidationError> {
        this.countryCode = countryCode.toString()
        this.phoneNumber = phoneNumber
        return validate()
    }
}

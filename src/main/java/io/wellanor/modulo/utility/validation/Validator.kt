/*
 * Base class whose errors list each subclass clears and refills on validate.
 */
package io.wellanor.modulo.utility.validation

abstract class Validator {
    val errors = arrayListOf<ValidationError>()

    abstract fun validate(): List<ValidationError>
}

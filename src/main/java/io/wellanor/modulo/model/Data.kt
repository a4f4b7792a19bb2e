/*
 * Wraps an optional result with an optional error message.
 */
package io.wellanor.modulo.model

class Data<T>(val data: T?, val error: String?) {
    /**
     * Returns SUCCESS whenever data is non-null, even if error is also set.
     */
    fun getState() = if (data != null) DataState.SUCCESS else DataState.ERROR
}

/*
 * The two outcomes that Data.getState reports.
 */
package io.wellanor.modulo.model

enum class DataState {
    SUCCESS,
    ERROR
}

/*
 * Loading states of a list: idle, loading or failed.
 */
package io.wellanor.modulo.model

enum class ListState {
    IDLE,
    LOADING,
    ERROR
}

/*
 * Statuses for the non-data rows of the create-entity list.
 */
package io.wellanor.modulo.viewmodel.list

enum class CreateEntityStatus {
    LOADING,
    ERROR,
}

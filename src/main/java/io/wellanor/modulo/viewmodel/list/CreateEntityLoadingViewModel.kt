/*
 * Model with no state for the loading row of the create-entity list.
 */
package io.wellanor.modulo.viewmodel.list

class CreateEntityLoadingViewModel

package io.wellanor.modulo.viewmodel.list

/**
 * View model for an entity creation error.
 */
class CreateEntityErrorViewModel

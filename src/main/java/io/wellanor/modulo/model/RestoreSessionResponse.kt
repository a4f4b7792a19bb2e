/*
 * Result of restoring a session: a user, or an error.
 */
package io.wellanor.modulo.model

import io.wellanor.wellanorSdk.WellaNorUser

class RestoreSessionResponse(val user: WellaNorUser?, val error: String?)

/*
 * A signed-in user with an access token and a subdomain.
 */
package io.wellanor.modulo.model

import io.wellanor.wellanorSdk.WellaNorUser

class Session(val user: WellaNorUser, val token: String, val subdomain: String)

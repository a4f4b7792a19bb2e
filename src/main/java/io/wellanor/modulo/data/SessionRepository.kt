/*
 * Declares session operations as RxJava Singles, each giving one result or an error: logging in by
 * credentials or by token within a subdomain, password reset, registration, inviting users, and
 * phone verification, where a code is requested for a number and then submitted with that number.
 */
package io.wellanor.modulo.data

import io.reactivex.Single
import io.wellanor.modulo.model.Session
import io.wellanor.wellanorSdk.WellaNorInvitation
import io.wellanor.wellanorSdk.WellaNorInvitationResponse
import io.wellanor.wellanorSdk.WellaNorPhoneNumber
import io.wellanor.wellanorSdk.WellaNorVerificationResponse

interface SessionRepository {

    fun authenticate(email: String, password: String, subdomain: String): Single<Session>

    fun authenticate(token: String, subdomain: String): Single<Session>

    fun resetPassword(subdomain: String, email: String): Single<Boolean>

    fun register(team: String, user: String, email: String, token: String): Single<Session>

    fun inviteUsers(numbers: List<WellaNorInvitation>): Single<WellaNorInvitationResponse>

    fun requestVerificationCode(number: WellaNorPhoneNumber): Single<WellaNorPhoneNumber>

    fun submitVerificationCode(number: WellaNorPhoneNumber, code: String): Single<WellaNorVerificationResponse>

}

/*
 * Wraps blocking WellaNorClient calls in RxJava Singles for phone verification, login, password
 * reset, registration and invitations. Each method runs its client call inside Single.create and
 * emits either the result or an error, on whatever thread subscribes, since no scheduler is set
 * here. Thrown exceptions pass through unchanged, while responses that lack a success flag, token
 * or session are turned into a WellaNorApiException by toException. Every method except
 * resetPassword zips its result with a 500 ms timer. The login and reset methods set the client's
 * subdomain, which is shared state on the client, before making their calls.
 */
package io.wellanor.modulo.data

import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.wellanor.modulo.model.Session
import io.wellanor.modulo.utility.extensions.formattedMessage
import io.wellanor.wellanorSdk.WellaNorClient
import io.wellanor.wellanorSdk.WellaNorInvitation
import io.wellanor.wellanorSdk.WellaNorInvitationResponse
import io.wellanor.wellanorSdk.WellaNorPhoneNumber
import io.wellanor.wellanorSdk.WellaNorUserError
import io.wellanor.wellanorSdk.WellaNorVerificationResponse
import io.wellanor.wellanorSdk.exceptions.WellaNorApiException
import java.util.concurrent.TimeUnit

class SessionRepositoryImpl(val client: WellaNorClient) : SessionRepository {
    /**
     * Zip fails as soon as either source fails, so only successes wait for the 500 ms timer and
     * errors arrive at once.
     */
    override fun requestVerificationCode(number: WellaNorPhoneNumber): Single<WellaNorPhoneNumber> {
        return Single
            .create<WellaNorPhoneNumber> { emitter ->
                try {
                    val response = client.requestVerificationCode(number)
                    // Comparing with true makes a null success flag count as a failure.
                    if (response.success == true) {
                        emitter.onSuccess(number)
                    } else {
                        // An empty errors list gives null here, which toException turns into the
                        // generic unknown-error message.
                        emitter.onError(toException(response.errors.firstOrNull()))
                    }
                } catch (exception: Exception) {
                    emitter.onError(exception)
                }
            }
            // Results are emitted no sooner than 500 ms after subscription
            .zipWith(Single.timer(500, TimeUnit.MILLISECONDS), BiFunction<WellaNorPhoneNumber, Long, WellaNorPhoneNumber> { result, _ -> result })
    }

    override fun submitVerificationCode(number: WellaNorPhoneNumber, code: String): Single<WellaNorVerificationResponse> {
        return Single
            .create<WellaNorVerificationResponse> { emitter ->
                try {
                    val response = client.submitVerificationCode(number, code)
                    // Success is decided by whether a token is present, not by the errors list, so
                    // a response with no token and no errors still fails, with the generic
                    // message.
                    if (response.token != null) {
                        emitter.onSuccess(response)
                    } else {
                        emitter.onError(toException(response.errors.firstOrNull()))
                    }
                } catch (exception: Exception) {
                    emitter.onError(exception)
                }
            }
            .zipWith(Single.timer(500, TimeUnit.MILLISECONDS), BiFunction<WellaNorVerificationResponse, Long, WellaNorVerificationResponse> { account, _ -> account })
    }

    override fun authenticate(token: String, subdomain: String): Single<Session> {
        return Single.create<Session> { emitter ->
            try {
                // On success the subdomain stays set on the client, so later client calls use it.
                // On failure it is reset to null.
                client.setSubDomain(subdomain)
                val user = client.login(token)
                emitter.onSuccess(Session(user, token, subdomain))
            } catch (exception: Exception) {
                client.setSubDomain(null)
                emitter.onError(exception)
            }
        }
            .zipWith(Single.timer(500, TimeUnit.MILLISECONDS), BiFunction<Session, Long, Session> { session, _ -> session })
    }

    override fun authenticate(email: String, password: String, subdomain: String): Single<Session> {
        return Single.create<Session> { emitter ->
            try {
                client.setSubDomain(subdomain)
                val response = client.login(email, password)
                emitter.onSuccess(Session(response.user, response.token, subdomain))
            } catch (exception: Exception) {
                client.setSubDomain(null)
                emitter.onError(exception)
            }
        }
            .zipWith(Single.timer(500, TimeUnit.MILLISECONDS), BiFunction<Session, Long, Session> { response, _ -> response })
    }

    /**
     * Unlike the other methods, this one is not zipped with the timer, so it emits as soon as the
     * client call returns.
     */
    override fun resetPassword(subdomain: String, email: String): Single<Boolean> {
        return Single.create<Boolean> { emitter ->
            try {
                client.setSubDomain(subdomain)
                client.resetPassword(email)
                emitter.onSuccess(true)
            } catch (exception: Exception) {
                emitter.onError(exception)
            } finally {
                // Runs after both success and failure, so the client never keeps this subdomain,
                // unlike after a successful authenticate.
                client.setSubDomain(null)
            }
        }

    }

    override fun register(team: String, user: String, email: String, token: String): Single<Session> {
        return Single
            .create<Session> { emitter ->
                try {
                    val response = client.registerVerifiedUser(team, user, email, token)
                    // A null session means registration failed, and the first reported error
                    // becomes the exception.
                    response.session?.let { session ->
                        emitter.onSuccess(Session(session.user, session.token, session.app.subdomain))
                    } ?: run {
                        emitter.onError(toException(response.errors.firstOrNull()))
                    }
                } catch (exception: Exception) {
                    emitter.onError(exception)
                }
            }
            .zipWith(Single.timer(500, TimeUnit.MILLISECONDS), BiFunction<Session, Long, Session> { response, _ -> response })
    }

    override fun inviteUsers(numbers: List<WellaNorInvitation>): Single<WellaNorInvitationResponse> {
        return Single
            .create<WellaNorInvitationResponse> { emitter ->
                try {
                    // The response is emitted as it is, with no check of its contents.
                    val response = client.inviteUsers(numbers)
                    emitter.onSuccess(response)
                } catch (exception: Exception) {
                    emitter.onError(exception)
                }
            }
            .zipWith(Single.timer(500, TimeUnit.MILLISECONDS), BiFunction<WellaNorInvitationResponse, Long, WellaNorInvitationResponse> { response, _ -> response })
    }

    /**
     * Always uses status 422. For example, an error with field "subdomain" and code
     * "ALREADY_TAKEN" gives "Team name is already taken.", and a null error gives "An unknown
     * error has occurred".
     */
    private fun toException(error: WellaNorUserError?): WellaNorApiException {
        val message = error?.let { if (it.field == "subdomain") formatSubdomainError(it) else it.formattedMessage() }
        return WellaNorApiException(422, message ?: "An unknown error has occurred")
    }

    /**
     * Only two codes get custom text. Any other code falls back to formattedMessage, and a null
     * result is covered by the fallback in toException.
     */
    private fun formatSubdomainError(error: WellaNorUserError): String? {
        return when (error.code) {
            "ALREADY_TAKEN" -> "Team name is already taken."
            "INVALID_FORMAT" -> "Invalid Team Name. Please only include characters, numbers, spaces, and hyphens."
            else -> error.formattedMessage()
        }
    }
}

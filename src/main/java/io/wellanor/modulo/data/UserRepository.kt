package io.wellanor.modulo.data

import io.reactivex.Single
import io.wellanor.wellanorSdk.WellaNorUser

/**
 * Paged user access. The cache flags tell callers whether a first page exists and whether further
 * pages remain.
 */
interface UserRepository {

    /** The current authenticated user */
    val authenticatedUser: WellaNorUser

    /** Does the user cache exist */
    val isUserCacheAvailable: Boolean

    /** Has the user cache been enumerated fully */
    val isUserCacheComplete: Boolean

    /** Configure the name of the current user */
    fun configureUserName(name: String): Single<WellaNorUser>

    /** Access the cached list of users */
    fun fetchUsers(invalidateCache: Boolean): Single<List<WellaNorUser>>

    /** Fetch additional users */
    fun fetchAdditionalUsers(): Single<List<WellaNorUser>>
}

package io.wellanor.modulo.data

import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.wellanor.wellanorSdk.WellaNorClient
import io.wellanor.wellanorSdk.WellaNorUser
import java.util.concurrent.TimeUnit

/** This class defines the current list of users, and also provides a convenience
 * interface for interacting with the WellaNorSdk specifically related to Users
 */
class UserRepositoryImpl(val client: WellaNorClient) : UserRepository {

    /** Whether or not the user cache is available */
    private var mIsUserCacheAvailable = false

    /** Whether the cache is fully populated */
    private var mIsUserCacheComplete = false

    /** A list of all users */
    private val cache = ArrayList<WellaNorUser>()

    /** The last fetched User page */
    private var page = 1

    /** The number of items to fetch from the user service */
    private var pageSize = 100

    /** The currently authenticated user */
    override val authenticatedUser: WellaNorUser
        get() = client.currentUser

    /** Is the user cache available for use */
    override val isUserCacheAvailable: Boolean
        get() = mIsUserCacheAvailable

    /** Is the user cache populated fully */
    override val isUserCacheComplete: Boolean
        get() = mIsUserCacheComplete

    /** Configure the name of the current user */
    override fun configureUserName(name: String): Single<WellaNorUser> {
        val zippedSingle: Single<WellaNorUser> = Single.create<WellaNorUser> { emitter ->
            try {
                emitter.onSuccess(client.currentUser.update("name", name))
            } catch (error: Throwable) {
                emitter.onError(error)
            }
        }
        // The zip holds the result until at least 500 ms after subscription. An update error still
        // fails at once.
        return zippedSingle.zipWith(Single.timer(500, TimeUnit.MILLISECONDS), BiFunction { account, _ -> account })
    }

    /**
     * Access the cached list of users, or retrieve it
     */
    override fun fetchUsers(invalidateCache: Boolean): Single<List<WellaNorUser>> {
        // Resetting all paging state makes the following cache lookup miss, so the first page is
        // fetched again.
        if (invalidateCache) {
            cache.clear()
            page = 1
            mIsUserCacheAvailable = false
            mIsUserCacheComplete = false
        }

        // performs two single fetches (eventually, initially it just performs the remote fetch)
        // in Series. First it fetches from the internal cache, if that finds an error, it fails over
        // to perform the remote fetch instead
        return fetchCachedUsers().onErrorResumeNext(fetchRemoteUsers().zipWith(Single.timer(500, TimeUnit.MILLISECONDS), BiFunction { account, _ -> account }))
    }

    /**
     * Fetch additional users, in the event there are more users
     */
    override fun fetchAdditionalUsers(): Single<List<WellaNorUser>> {
        return when (mIsUserCacheComplete) {
            // Once the last page has been seen, this returns an empty list without a request.
            true -> Single.just(ArrayList())
            else -> fetchRemoteUsers()
        }
    }

    /** Fetch cached users from the internal cache */
    private fun fetchCachedUsers(): Single<List<WellaNorUser>> {
        return Single.create { emitter ->
            when (mIsUserCacheAvailable) {
                // This hands out a copy of the cache list, so later page fetches do not change any
                // list already returned.
                true -> emitter.onSuccess(ArrayList(cache))
                else -> emitter.onError(Error("User cache miss"))
            }
        }
    }

    /** Fetch from the WellaNor Backend endpoint */
    private fun fetchRemoteUsers(): Single<List<WellaNorUser>> {
        return Single.create<List<WellaNorUser>> { emitter ->
            try {
                // Reads page at subscription time. Pages start at 1.
                emitter.onSuccess(client.getUsers(page, pageSize).result)
            } catch (error: Throwable) {
                emitter.onError(error)
            }
        }
            // A short page marks the end, counted before the current user is dropped. For example,
            // 37 users against a pageSize of 100 means no more pages.
            .doOnSuccess { mIsUserCacheComplete = it.size < pageSize }
            // Don't return the current user
            .map { users -> users.filter { user -> user != authenticatedUser } }
            // Signal to the UserRepository that the fetch was made
            .doOnSuccess {
                cache.addAll(it)
                // Advances only on success, so a failed fetch retries the same page.
                page++
                mIsUserCacheAvailable = true
            }
    }
}

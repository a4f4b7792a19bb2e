/*
 * Runs the startup checks and reports to the host Listener whether a user session was restored.
 * Starting the fragment first installs a security provider update, then asks VersionSupportManager
 * whether this version is supported, all on an IO thread. An unsupported version opens
 * UpdateActivity in a fresh task. Any other outcome, including a failed check, moves on to session
 * restoration. The view model's session stream also reports to the listener, and because
 * subscriptions are made in onStart and cleared in onStop, the whole sequence runs again on every
 * start.
 */
package io.wellanor.modulo.fragment.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import butterknife.ButterKnife
import butterknife.Unbinder
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import dagger.android.support.AndroidSupportInjection
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.wellanor.modulo.R
import io.wellanor.modulo.activity.UpdateActivity
import io.wellanor.modulo.managers.VersionSupportManager
import io.wellanor.modulo.model.DataState
import io.wellanor.modulo.model.VersionResponse
import io.wellanor.modulo.viewmodel.InitializationViewModel
import io.wellanor.wellanorSdk.WellaNorClient
import javax.inject.Inject

/**
 *
 * Fragment that performs the security provider update, the version support
 * check and the session restoration needed at startup.
 *
 */
class InitializationFragment : Fragment()
{
    // Listener
    interface Listener
    {
        fun onSessionInitialized(restored: Boolean)
    }

    // Injected
    @Inject lateinit var factory: ViewModelProvider.Factory
    @Inject lateinit var client: WellaNorClient
    @Inject lateinit var versionManager: VersionSupportManager

    // Members
    private var listener: Listener? = null
    private lateinit var model: InitializationViewModel
    private var disposables = CompositeDisposable()
    private var unbinder: Unbinder? = null

    // lifecycle
    override fun onAttach(context: Context)
    {
        // Injection comes before super.onAttach so that factory is set before onCreate uses it.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)

        // If the host does not implement Listener, this stays null and every result is silently
        // dropped.
        listener = context as? Listener
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        model = ViewModelProvider(this, factory).get(InitializationViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        val view = inflater.inflate(R.layout.fragment_initialization, container, false)
        unbinder = ButterKnife.bind(this, view)
        return view
    }

    override fun onStart()
    {
        super.onStart()
        // Any session emission counts as restored only when its state is SUCCESS, and every other
        // state reports false.
        disposables.add(model.session
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { data -> listener?.onSessionInitialized(data.getState() == DataState.SUCCESS) })

        // andThen subscribes to the version check only after the security install completes.
        // subscribeOn(io) keeps both blocking steps off the main thread.
        disposables.add(
                installSecurityUpdateIfNeeded()
                        .andThen(versionManager.checkVersionSupport())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response -> processVersionSupportResponse(response) }, { e -> processVersionSupportError(e) }
        ))

    }

    override fun onStop()
    {
        // clear() disposes the subscriptions but keeps the container usable, so the next onStart
        // can add new ones.
        disposables.clear()
        super.onStop()
    }

    override fun onDestroyView()
    {
        unbinder?.unbind()
        super.onDestroyView()
    }

    override fun onDetach()
    {
        listener = null
        super.onDetach()
    }

    // Initialization
    private fun installSecurityUpdateIfNeeded(): Completable
    {
        // This always completes: both Play Services failures are absorbed, so the version check
        // runs even when the provider could not be updated. The repairable case only posts a
        // notification.
        return Completable.create { emitter ->
            try
            {
                ProviderInstaller.installIfNeeded(context)
            }
            catch (error: GooglePlayServicesRepairableException)
            {
                GoogleApiAvailability.getInstance().showErrorNotification(context, error.connectionStatusCode)
            }
            catch (error: GooglePlayServicesNotAvailableException)
            {
                // NOP do nothing
            }

            emitter.onComplete()
        }
    }

    /**
     * Only a Success with non-null versions can block startup. A Success whose versions report the
     * current one unsupported opens the update screen. Any other response, or null versions, falls
     * through to restoreSession.
     */
    private fun processVersionSupportResponse(response: VersionResponse)
    {
        (response as? VersionResponse.Success)?.versions?.let {
            if (!it.isCurrentVersionSupported())
            {
                presentUpdateActivity()
                return
            }

            restoreSession()
            return
        }

        restoreSession()
    }

    /**
     * A failed version check does not block the user and is handled like a supported version.
     */
    private fun processVersionSupportError(error: Throwable)
    {
        restoreSession()
    }

    private fun presentUpdateActivity()
    {
        val intent = Intent(context, UpdateActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes the current task's activities, so Back cannot
        // return to this screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

        startActivity(intent)
    }

    /**
     * Checks run in order: an authenticated model wins over a cached session, and with neither the
     * listener gets false.
     */
    private fun restoreSession()
    {
        if (model.isAuthenticated)
        {
            restoreActiveUserSession()
            return
        }

        if (model.isCachedSessionAvailable)
        {
            restoreCachedUserSession()
            return
        }

        listener?.onSessionInitialized(false)
    }

    private fun restoreActiveUserSession()
    {
        // Authenticated but with no cached token, the client is logged out and its subdomain reset
        // before false is reported.
        if (!model.isCachedSessionTokenAvailable)
        {
            client.logout(null)
            client.setSubDomain(null)

            listener?.onSessionInitialized(false)
            return
        }

        listener?.onSessionInitialized(true)
    }

    private fun restoreCachedUserSession()
    {
        // Only exceptions thrown synchronously by authenticate are reported here as false. A call
        // that returns normally reports nothing from this method.
        try
        {
            model.authenticate()
        }
        catch (e: Exception)
        {
            listener?.onSessionInitialized(false)
        }
    }
}

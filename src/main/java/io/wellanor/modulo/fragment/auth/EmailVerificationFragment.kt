/*
 * Signs the user in with email, password and team, then hands the resulting session to the hosting
 * context. Dagger injects the view model factory at attach, onCreate builds the view model, and
 * views are bound in onCreateView and released in onDestroyView. While the fragment is started, it
 * follows the view model's loading stream to animate the sign-in button and its session stream to
 * receive results, both on the main thread. The editor action and the sign-in button share one
 * authentication path, and the forgot-password button is forwarded to the listener.
 */
package io.wellanor.modulo.fragment.auth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnEditorAction
import butterknife.Unbinder

import dagger.android.support.AndroidSupportInjection

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.wellanor.modulo.R
import io.wellanor.modulo.model.Data
import io.wellanor.modulo.model.Session
import io.wellanor.modulo.utility.KeyboardUtility
import io.wellanor.modulo.view.widget.ProgressButton
import io.wellanor.modulo.viewmodel.EmailVerificationViewModel

import javax.inject.Inject

class EmailVerificationFragment : Fragment() {

    // region Properties >

    @Inject
    lateinit var factory: ViewModelProvider.Factory

    @BindView(R.id.et_email)
    lateinit var emailInput: EditText

    @BindView(R.id.et_password)
    lateinit var passwordInput: EditText

    @BindView(R.id.et_team)
    lateinit var teamInput: EditText

    @BindView(R.id.btn_sign_in)
    lateinit var signInButton: ProgressButton

    private var unbinder: Unbinder? = null
    private var listener: Listener? = null
    private val disposables = CompositeDisposable()

    private lateinit var model: EmailVerificationViewModel

    // endregion

    // region Overrides >

    override fun onAttach(context: Context) {
        // Injection must come before super.onAttach so that factory is ready when onCreate runs.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        // Null when the host does not implement Listener, and the forgot-password button then does
        // nothing.
        listener = context as? Listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the view model to this fragment keeps a sign-in in progress across configuration
        // changes.
        model = ViewModelProvider(this, factory).get(EmailVerificationViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_email_verification, container, false).apply {
            unbinder = ButterKnife.bind(this@EmailVerificationFragment, this)
        }
    }

    override fun onStart() {
        super.onStart()
        // Subscribed only while started and cleared in onStop, so results never reach views that
        // are stopped or unbound.
        disposables.add(model.loading.observeOn(AndroidSchedulers.mainThread()).subscribe { signInButton.setAnimating(it) })
        disposables.add(model.session.observeOn(AndroidSchedulers.mainThread()).subscribe { processAuthenticationResult(it) })
    }

    override fun onStop() {
        // clear rather than dispose keeps the container reusable for the next onStart.
        disposables.clear()
        super.onStop()
    }

    override fun onDestroyView() {
        // The bound fields must not be touched after this until the view is inflated and bound
        // again.
        unbinder?.unbind()
        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    @Suppress("UNUSED_PARAMETER")
    @OnEditorAction(2131296474)
    fun onSubmitAuthenticationFormClick(): Boolean {
        onAuthenticationRequested()
        // Returning true tells the editor the action was handled.
        return true
    }

    @Suppress("UNUSED_PARAMETER")
    @OnClick(R.id.btn_sign_in)
    fun onSignInButtonClick() {
        onAuthenticationRequested()
    }

    @Suppress("UNUSED_PARAMETER")
    @OnClick(R.id.btn_forgot_password)
    fun onResetPasswordRequested() {
        listener?.onResetPasswordRequested()
    }

    // endregion

    // region Methods >

    private fun onAuthenticationRequested() {
        KeyboardUtility.DismissKeyboard(activity)
        // The three fields are passed on exactly as typed, and this method does no trimming or
        // empty checks.
        val email = emailInput.text.toString()
        val password = passwordInput.text.toString()
        val team = teamInput.text.toString()
        // A synchronous exception from authenticate becomes a long toast instead of crashing the
        // click handler.
        try {
            model.authenticate(email, password, team)
        } catch (exception: Exception) {
            Toast.makeText(context, exception.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    private fun processAuthenticationResult(data: Data<Session>) {
        // Shows the error also when no listener took the session
        data.data?.let {
            // The session goes to the listener, and this fragment does no navigation itself.
            listener?.onEmailVerificationCompleted(it)

        } ?: Toast.makeText(context, data.error, Toast.LENGTH_LONG).show()
    }

    // endregion

    // region Listener >

    interface Listener {
        fun onResetPasswordRequested()
        /**
         * Receives the session from a result that carried data.
         */
        fun onEmailVerificationCompleted(session: Session)
    }

    // endregion
}

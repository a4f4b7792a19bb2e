/*
 * Lets the user invite someone by email address and reports the outcome in toasts. Dagger injects
 * the view model factory at attach, onCreate builds the view model, and ButterKnife binds the
 * email field and send button in onCreateView. Between onStart and onStop the fragment follows the
 * view model's loading and invitation streams on the main thread. The button animates while a
 * request runs, and each result is shown to the user. The editor action and the send button share
 * one request path, and the contacts button is passed to the host when it implements Listener.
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
import io.wellanor.modulo.utility.KeyboardUtility
import io.wellanor.modulo.utility.extensions.formattedMessage
import io.wellanor.modulo.view.widget.ProgressButton
import io.wellanor.modulo.viewmodel.EmailInvitationViewModel
import io.wellanor.wellanorSdk.WellaNorInvitationResponse

import javax.inject.Inject

@Suppress("UNUSED")
class EmailInvitationFragment : Fragment() {

    // region Properties >

    @Inject
    lateinit var factory: ViewModelProvider.Factory

    @BindView(R.id.et_email)
    lateinit var emailInput: EditText

    @BindView(R.id.btn_send_invite)
    lateinit var sendInviteButton: ProgressButton

    private var binder: Unbinder? = null
    private var listener: Listener? = null
    private var disposables = CompositeDisposable()

    private lateinit var model: EmailInvitationViewModel

    // endregion

    // region Overrides >

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach so that factory is set before onCreate reads it.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        // Stays null when the host does not implement Listener, and the contacts button then does
        // nothing.
        listener = context as? Listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the view model to this fragment keeps it, and any request it is running, across
        // configuration changes.
        model = ViewModelProvider(this, factory).get(EmailInvitationViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()

        disposables.apply {
            // Both subscriptions start here and end in onStop, so views are touched only while the
            // fragment is started, and observeOn moves each update onto the main thread.
            add(model.loading.observeOn(AndroidSchedulers.mainThread()).subscribe { sendInviteButton.setAnimating(it) })
            add(model.invitation.observeOn(AndroidSchedulers.mainThread()).subscribe { processInvitationResult(it) })
        }
    }

    override fun onStop() {
        // clear disposes the subscriptions but leaves the container usable, so the next onStart
        // can add new ones.
        disposables.clear()
        super.onStop()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_email_invitation, container, false).apply {
            binder = ButterKnife.bind(this@EmailInvitationFragment, this)
        }
    }

    override fun onDestroyView() {
        // After this the bound views must not be used until onCreateView binds them again.
        binder?.unbind()
        super.onDestroyView()
    }

    @Suppress("UNUSED_PARAMETER")
    @OnEditorAction(2131296471)
    fun onSubmitEmailClick(): Boolean {
        onSendInvitationRequested()
        // Returning true marks the editor action as handled.
        return true
    }

    @Suppress("UNUSED_PARAMETER")
    @OnClick(R.id.btn_send_invite)
    fun onSendInvitationButtonClick() {
        onSendInvitationRequested()
    }

    @Suppress("UNUSED_PARAMETER")
    @OnClick(2131296363)
    fun onContactsButtonClick() {
        listener?.onContactInvitationsRequested()
    }

    // endregion

    // region Methods >

    private fun onSendInvitationRequested() {
        KeyboardUtility.DismissKeyboard(activity)
        val email = emailInput.text.toString()
        // Anything requestInvitation throws at once is shown as a long toast instead of
        // propagating.
        try {
            model.requestInvitation(email)
        } catch (exception: Exception) {
            Toast.makeText(context, exception.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    private fun processInvitationResult(data: Data<WellaNorInvitationResponse>) {

        // apply returns the non-null response, so the data.error toast appears only when the
        // result carries no data.
        data.data?.apply {

            // A response with no users counts as a failure, and only its first error is shown.
            if (users.isNullOrEmpty())
                errors.firstOrNull()?.let { Toast.makeText(context, it.formattedMessage(), Toast.LENGTH_LONG).show() }

            else {
                // Clearing the field after success leaves it ready for the next address.
                emailInput.setText(null)
                Toast.makeText(context, "Invitation Sent", Toast.LENGTH_LONG).show()
            }

        } ?: Toast.makeText(context, data.error, Toast.LENGTH_LONG).show()
    }

    // endregion

    // region Listener >

    interface Listener {
        fun onContactInvitationsRequested()
    }

    // endregion
}

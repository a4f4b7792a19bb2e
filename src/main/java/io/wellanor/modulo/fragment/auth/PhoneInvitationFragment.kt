/*
 * A form that sends an invitation to a phone number made of a country code and a number. Sending
 * dismisses the keyboard and passes both texts to PhoneInvitationViewModel. The outcome arrives
 * through the model's loading and invitation streams, which drive the button animation and a
 * toast. Views are bound in onCreateView and unbound in onDestroyView. Stream subscriptions are
 * added in onStart and cleared in onStop. The contacts button only forwards the request to the
 * host Listener.
 */
package io.wellanor.modulo.fragment.auth

import android.content.Context
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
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
import io.wellanor.modulo.utility.CountryCodeTextWatcher
import io.wellanor.modulo.utility.KeyboardUtility
import io.wellanor.modulo.utility.extensions.formattedMessage
import io.wellanor.modulo.view.widget.ProgressButton
import io.wellanor.modulo.viewmodel.PhoneInvitationViewModel
import io.wellanor.wellanorSdk.WellaNorInvitationResponse
import javax.inject.Inject

class PhoneInvitationFragment : Fragment()
{
    // Listener
    interface Listener
    {
        fun onContactInvitationsRequested()
        fun onInvitationsCompleted()
    }

    // Injected
    @Inject lateinit var factory: ViewModelProvider.Factory

    // Components
    @BindView(R.id.et_country_code) lateinit var countryCodeInput: EditText
    @BindView(R.id.et_phone_number) lateinit var phoneNumberInput: EditText
    @BindView(R.id.btn_send_invite) lateinit var sendInviteButton: ProgressButton

    // Members
    private var listener: Listener? = null
    private var binder: Unbinder? = null
    private lateinit var model: PhoneInvitationViewModel
    private var disposables = CompositeDisposable()

    // lifecycle
    override fun onAttach(context: Context)
    {
        // Injection must come before super.onAttach so that factory is available in onCreate.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)

        listener = context as? Listener
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        model = ViewModelProvider(this, factory).get(PhoneInvitationViewModel::class.java)
    }

    override fun onStart()
    {
        super.onStart()
        // Both streams are observed on the main thread because their handlers change views.
        disposables.add(model.loading.observeOn(AndroidSchedulers.mainThread()).subscribe { b -> sendInviteButton.setAnimating(b) })
        disposables.add(model.invitation.observeOn(AndroidSchedulers.mainThread()).subscribe { data -> processInvitationResult(data) })
    }

    override fun onStop()
    {
        // Clearing in onStop stops view updates while the fragment is not visible. The next
        // onStart subscribes again.
        disposables.clear()
        super.onStop()
    }

    override fun onDetach()
    {
        listener = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        val view = inflater.inflate(R.layout.fragment_phone_invitation, container, false)
        // The binding must come before the setup below, because it assigns the lateinit view
        // fields.
        binder = ButterKnife.bind(this, view)

        countryCodeInput.addTextChangedListener(CountryCodeTextWatcher())
        // The default code is set after its watcher is attached, so the watcher also sees this
        // text.
        countryCodeInput.setText(model.getDefaultCountryCode())
        phoneNumberInput.addTextChangedListener(PhoneNumberFormattingTextWatcher())

        return view
    }

    override fun onDestroyView()
    {
        binder?.unbind()
        super.onDestroyView()
    }

    // User Input
    @OnEditorAction(R.id.et_phone_number)
    fun onSubmitPhoneNumberClick(): Boolean
    {
        onSendInvitationRequested()
        return true
    }

    @OnClick(R.id.btn_send_invite)
    fun onSendInvitationButtonClick() = onSendInvitationRequested()

    @OnClick(R.id.btn_contacts)
    fun onContactsButtonClick()
    {
        listener?.onContactInvitationsRequested()
    }

    // Invitation
    private fun onSendInvitationRequested()
    {
        KeyboardUtility.DismissKeyboard(activity)

        val countryCode = countryCodeInput.text.toString()
        val phoneNumber = phoneNumberInput.text.toString()

        // An exception thrown synchronously by requestInvitation is shown as a long toast with its
        // localized message, and nothing is sent.
        try
        {
            model.requestInvitation(countryCode, phoneNumber)
        }
        catch (exception: Exception)
        {
            Toast.makeText(context, exception.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Three outcomes are checked in order. A response with a non-empty users list means success. A
     * response without users shows its first error. With no response at all, data.error is shown.
     */
    private fun processInvitationResult(data: Data<WellaNorInvitationResponse>)
    {
        //Invitation sent successfully
        data.data?.users?.let {
            // Only the number is cleared on success, and the country code stays for the next
            // invitation.
            if (!it.isEmpty())
            {
                phoneNumberInput.setText(null)
                Toast.makeText(context, "Invitation Sent", Toast.LENGTH_LONG).show()
                return
            }
        }

        //Invitation was not sent successfully
        data.data?.let {
            // Only the first error of the response is shown, even when there are several.
            Toast.makeText(context, it.errors.first().formattedMessage(), Toast.LENGTH_LONG).show()
            return
        }

        //Something went wrong during invitation send
        Toast.makeText(context, data.error, Toast.LENGTH_LONG).show()
    }
}

/*
 * Collects a country code and phone number, asks the view model to request a verification code,
 * and passes a recent result to the hosting context. The view model comes from an injected factory
 * in onCreate, so injection in onAttach has to happen first. The keyboard's editor action on the
 * phone field and the Next button both lead to the same validation step. From onStart to onStop,
 * the model's loading and request streams are observed on the main thread: loading drives the
 * button's animation, and request results go through processValidationResult.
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
import io.wellanor.modulo.model.PhoneVerificationRequest
import io.wellanor.modulo.utility.CountryCodeTextWatcher
import io.wellanor.modulo.utility.KeyboardUtility
import io.wellanor.modulo.view.widget.ProgressButton
import io.wellanor.modulo.viewmodel.StartVerificationViewModel

import javax.inject.Inject

class StartVerificationFragment : Fragment() {

    @BindView(R.id.et_country_code)
    lateinit var countryCodeInput: EditText
    @BindView(R.id.et_phone_number)
    lateinit var phoneNumberInput: EditText
    @BindView(R.id.btn_next)
    lateinit var nextButton: ProgressButton
    @Inject
    lateinit var factory: ViewModelProvider.Factory

    private val disposables = CompositeDisposable()
    private lateinit var model: StartVerificationViewModel
    private var listener: Listener? = null
    private var unbinder: Unbinder? = null

    override fun onAttach(context: Context) {
        // Injection runs before anything else so that factory is set by the time onCreate builds
        // the view model.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)

        // If the host does not implement Listener, listener stays null and accepted requests are
        // dropped.
        listener = context as? Listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoping to this fragment keeps the same view model across configuration changes, so the
        // default code and streams persist.
        model = ViewModelProvider(this, factory).get(StartVerificationViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_start_verification, container, false)
        unbinder = ButterKnife.bind(this, view)

        // The watcher is attached before setText, so the default country code passes through it as
        // well.
        countryCodeInput.addTextChangedListener(CountryCodeTextWatcher())
        countryCodeInput.setText(model.defaultCountryCode)
        phoneNumberInput.addTextChangedListener(PhoneNumberFormattingTextWatcher())

        return view
    }

    override fun onStart() {
        super.onStart()

        // clear() in onStop keeps the composite reusable, so these subscriptions are made again on
        // each onStart and no UI updates happen while stopped.
        disposables.add(model.loading.observeOn(AndroidSchedulers.mainThread()).subscribe {
            nextButton.setAnimating(it)
        })
        disposables.add(model.request.observeOn(AndroidSchedulers.mainThread()).subscribe {
            processValidationResult(it)
        })
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    override fun onDestroyView() {
        // The bound views must not be used after this until onCreateView binds them again.
        unbinder?.unbind()

        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    @OnEditorAction(R.id.et_phone_number)
    fun onSubmitPhoneNumberClick(): Boolean {
        onValidationRequested()

        return true
    }

    @OnClick(R.id.btn_next)
    fun onNextButtonClick() {
        onValidationRequested()
    }

    private fun onValidationRequested() {
        KeyboardUtility.DismissKeyboard(activity)
        val countryCode = countryCodeInput.text.toString()
        val phoneNumber = phoneNumberInput.text.toString()

        try {
            // Only exceptions thrown synchronously here are shown as a toast; results arrive later
            // through model.request.
            model.requestVerificationCode(countryCode, phoneNumber)
        } catch (e: Exception) {
            Toast.makeText(context, e.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    private fun processValidationResult(data: Data<PhoneVerificationRequest>) {
        val request = data.data
        // A Data without a payload counts as a failure and its error is shown. Otherwise, the age
        // check compares System.currentTimeMillis() with request.requested against 5 × 60 × 1000 =
        // 300000, so a request made 360000 ms ago is ignored.
        if (request == null) {
            Toast.makeText(context, data.error, Toast.LENGTH_LONG).show()
        } else if (System.currentTimeMillis() - request.requested < (5 * 60 * 1_000)) {
            // Only requests made within the last five minutes are passed on
            listener?.onPhoneAuthenticationRequested(request)
        }
    }

    /**
     * Implemented by the host context; it receives only requests that pass the age check.
     */
    interface Listener {

        fun onPhoneAuthenticationRequested(request: PhoneVerificationRequest)

    }

}

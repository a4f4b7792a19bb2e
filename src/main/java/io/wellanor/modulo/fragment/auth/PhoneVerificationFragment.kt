/*
 * Drives a screen where the user either asks for a fresh code sent to a phone number (field empty)
 * or submits the code they typed. The verification request travels as Gson JSON in the fragment
 * arguments and saved state, and its requested timestamp feeds a once-per-second timer that counts
 * down a five-minute expiry label. From onStart to onStop the fragment listens to the view model's
 * loading, request and account streams on the main thread. A new request replaces the stored one
 * and restarts the timer, while a verified account is passed to the host through Listener.
 */
package io.wellanor.modulo.fragment.auth

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnEditorAction
import butterknife.OnTextChanged
import butterknife.Unbinder

import com.google.gson.Gson

import dagger.android.support.AndroidSupportInjection

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.wellanor.modulo.R
import io.wellanor.modulo.model.Data
import io.wellanor.modulo.model.PhoneVerificationRequest
import io.wellanor.modulo.utility.KeyboardUtility
import io.wellanor.modulo.view.widget.ProgressButton
import io.wellanor.modulo.viewmodel.PhoneVerificationViewModel
import io.wellanor.wellanorSdk.WellaNorVerificationResponse

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class PhoneVerificationFragment : Fragment() {
    companion object {
        private const val ARG_REQUEST = "request"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param request The phone verification request to show.
         * @return A new instance of fragment PhoneVerificationFragment.
         */
        fun newInstance(request: PhoneVerificationRequest): PhoneVerificationFragment =
            PhoneVerificationFragment().apply {
                // The request is stored as a JSON string under ARG_REQUEST, and onCreate parses it
                // back with the same key.
                arguments = Bundle().apply {
                    putString(ARG_REQUEST, Gson().toJson(request))
                }
            }
    }

    @BindView(R.id.et_code)
    lateinit var codeInput: EditText
    @BindView(R.id.btn_confirm)
    lateinit var submitButton: ProgressButton
    @BindView(R.id.tv_timer)
    lateinit var timerView: TextView

    @Inject
    lateinit var factory: ViewModelProvider.Factory

    private var listener: Listener? = null
    private val disposables = CompositeDisposable()
    private lateinit var model: PhoneVerificationViewModel
    private lateinit var request: PhoneVerificationRequest
    private var unbinder: Unbinder? = null
    private var timerDisposable: Disposable? = null

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach so that factory is already set when onCreate builds
        // the view model.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        // The listener stays null when the host does not implement Listener, and verified
        // responses then go to the toast branch of processVerificationResult.
        listener = context as? Listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = ViewModelProvider(this, factory).get(PhoneVerificationViewModel::class.java)
        // Saved state is read first, so a request replaced by processVerificationCodeResult
        // survives recreation instead of reverting to the one from the arguments.
        request = savedInstanceState?.getString(ARG_REQUEST)
            ?.let { Gson().fromJson(it, PhoneVerificationRequest::class.java) }
            ?: Gson().fromJson(arguments?.getString(ARG_REQUEST), PhoneVerificationRequest::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_phone_verification, container, false).also {
            unbinder = ButterKnife.bind(this, it)
            // Fills the label right away so it is not blank until the first tick. The argument is
            // ignored, and request is already set because onCreate runs before onCreateView.
            updateExpirationLabel(0)
        }
    }

    override fun onStart() {
        super.onStart()
        disposables.addAll(
            model.loading.observeOn(AndroidSchedulers.mainThread()).subscribe { submitButton.setAnimating(it) },
            model.request.observeOn(AndroidSchedulers.mainThread()).subscribe { processVerificationCodeResult(it) },
            model.account.observeOn(AndroidSchedulers.mainThread()).subscribe { processVerificationResult(it) }
        )
        // The countdown only runs while the fragment is started, and onStop halts it.
        startExpirationTimer()
    }

    override fun onStop() {
        stopExpirationTimer()
        // clear rather than dispose keeps the composite usable, so the next onStart can add new
        // subscriptions to it.
        disposables.clear()
        super.onStop()
    }

    override fun onDestroyView() {
        unbinder?.unbind()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ARG_REQUEST, Gson().toJson(request))
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    // region Actions
    @OnEditorAction(R.id.et_code)
    fun onSubmitVerificationCodeClick(): Boolean = onSubmitButtonClick().let { true }

    @OnClick(R.id.btn_confirm)
    fun onSubmitButtonClick() {
        // An empty field means resend the code, and any text means submit it; onCodeTextChanged
        // styles the button to match.
        if (codeInput.text.isEmpty()) onVerificationCodeRequested()
        else onVerificationCodeSubmitted()
    }

    @OnTextChanged(R.id.et_code)
    fun onCodeTextChanged(editable: Editable) {
        if (editable.isEmpty()) submitButton.run {
            setBackgroundResource(R.drawable.bg_white_unfilled)
            setText(R.string.phone_auth_button_resend)
        }
        else submitButton.run {
            setBackgroundResource(R.drawable.bg_orange)
            setText(R.string.phone_auth_button_confirm)
        }
    }
    // endregion

    // region Logic
    private fun updateExpirationLabel(unused: Long) {
        val now = System.currentTimeMillis()
        val elapsedTime = now - request.requested
        // Five minutes is 300000 ms, measured from request.requested.
        val maxElapsedTime = 5 * 60 * 1000

        // Once expired, the ticker stops and restarts only on the next onStart or when a new
        // request arrives.
        if (elapsedTime >= maxElapsedTime) {
            stopExpirationTimer()
            timerView.setText(R.string.phone_auth_code_timer_expired)
        }

        else {
            val remaining = maxElapsedTime - elapsedTime
            // Example: requested 100000 ms ago leaves 200000 ms, which gives 3 minutes and 20
            // seconds. Exactly 180000 ms gives 3 and 0, so the minutes-only string is used. 45000
            // ms gives 0 and 45, so the seconds-only string is used.
            val remainingMinutes = (remaining / 60000).toInt()
            val remainingSeconds = (remaining % 60000 / 1000).toInt()
            val label = when {
                (remainingMinutes > 0 && remainingSeconds > 0) ->
                    getString(R.string.phone_auth_code_timer_minutes_seconds, remainingMinutes, remainingSeconds)
                (remainingMinutes > 0) ->
                    getString(R.string.phone_auth_code_timer_minutes, remainingMinutes)
                else ->
                    getString(R.string.phone_auth_code_timer_seconds, remainingSeconds)
            }
            SpannableString(label).apply {
                // The bold spans are placed by searching the formatted label for the literal text
                // "N minutes" or "N seconds".
                if (remainingMinutes > 0) addBoldStyleSpan(this, "$remainingMinutes minutes")
                if (remainingSeconds > 0) addBoldStyleSpan(this, "$remainingSeconds seconds")
            }.run { timerView.text = this }
        }
    }

    private fun startExpirationTimer() {
        // This guard prevents a second ticker when processVerificationCodeResult restarts the
        // timer while one is already running.
        if ((timerDisposable == null) || timerDisposable!!.isDisposed) {
            // timer emits once after one second and completes, and repeat resubscribes, giving a
            // tick about every second. The emitted value is ignored.
            timerDisposable = Observable.timer(1, TimeUnit.SECONDS).repeat()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateExpirationLabel)
        }
    }

    private fun stopExpirationTimer() {
        timerDisposable?.dispose()
        // Clearing the reference lets the guard in startExpirationTimer create a fresh ticker
        // later.
        timerDisposable = null
    }

    private fun onVerificationCodeRequested() {
        KeyboardUtility.DismissKeyboard(activity)
        val countryCode = request.number.countryCode
        val phoneNumber = request.number.phoneNumber
        model.requestVerificationCode(countryCode, phoneNumber)
    }

    private fun onVerificationCodeSubmitted() {
        KeyboardUtility.DismissKeyboard(activity)
        val verificationCode = codeInput.text.toString()
        val number = request.number
        // Any exception thrown while reading the number or submitting is shown as a long toast
        // instead of propagating.
        try {
            val countryCode = number.countryCode
            val phoneNumber = number.phoneNumber
            model.submitVerificationCode(verificationCode, countryCode, phoneNumber)
        } catch (e: Exception) {
            Toast.makeText(context, e.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }
    // endregion

    // region Processors
    private fun processVerificationCodeResult(data: Data<PhoneVerificationRequest>) {
        // A returned request becomes the current one, which resets the expiry base, and the
        // countdown is restarted. Without data, the error text is toasted.
        data.data?.let {
            request = it
            startExpirationTimer()
        } ?: run {
            Toast.makeText(context, data.error, Toast.LENGTH_LONG).show()
        }
    }

    private fun processVerificationResult(data: Data<WellaNorVerificationResponse>) {
        val response = data.data
        // The response reaches the host only when both it and a listener exist. Otherwise the
        // error from data is shown.
        if (response != null && listener != null) listener!!.onUserAccountVerified(response)
        else Toast.makeText(context, data.error, Toast.LENGTH_LONG).show()
    }
    // endregion

    // region Helpers
    private fun addBoldStyleSpan(source: SpannableString, segment: String) {
        // Only the first occurrence of segment in the label is styled.
        val startIndex = source.indexOf(segment)
        val endIndex = startIndex + segment.length
        val style = StyleSpan(Typeface.BOLD)
        // With exclusive-exclusive flags, text inserted at either edge of the span is not bolded.
        val flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE

        source.setSpan(style, startIndex, endIndex, flags)
    }
    // endregion

    interface Listener {
        /**
         * Called with the response from the view model's account stream once the submitted code is
         * accepted.
         */
        fun onUserAccountVerified(response: WellaNorVerificationResponse)
    }
}

/*
 * Collects a team and an email, asks ResetPasswordViewModel to reset the password, and notifies
 * the hosting context through Listener when a result carries data. Injection happens in onAttach,
 * the view model is built in onCreate and views are bound in onCreateView. Stream subscriptions
 * live from onStart to onStop. This screen reads no arguments and keeps no saved state.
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
import io.wellanor.modulo.view.widget.ProgressButton
import io.wellanor.modulo.viewmodel.ResetPasswordViewModel
import javax.inject.Inject

class ResetPasswordFragment : Fragment() {

	@BindView(R.id.et_team)
	lateinit var teamInput : EditText
	@BindView(R.id.et_email)
	lateinit var emailInput : EditText
	@BindView(R.id.btn_reset)
	lateinit var resetButton : ProgressButton

	@Inject
	lateinit var factory : ViewModelProvider.Factory
	private lateinit var model : ResetPasswordViewModel
	private var unbinder : Unbinder? = null
	private var listener : Listener? = null
	private val disposables = CompositeDisposable()

	interface Listener {
		fun onPasswordReset()
	}

	override fun onAttach(context: Context) {
		// Injection runs before super.onAttach so that factory is set before onCreate uses it.
		AndroidSupportInjection.inject(this)
		super.onAttach(context)
		// Stays null when the host does not implement Listener. In that case even a successful
		// reset ends in the error toast.
		this.listener = context as? Listener
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		this.model = ViewModelProvider(this, this.factory)[ResetPasswordViewModel::class.java]
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		// Inflate the layout for this fragment
		val view = inflater.inflate(R.layout.fragment_reset_password, container, false)
		this.unbinder = ButterKnife.bind(this, view)
		return view
	}

	override fun onStart() {
		super.onStart()
		// The loading flag animates the reset button and is delivered on the main thread because
		// it touches views.
		this.disposables.add(this.model.loading.observeOn(AndroidSchedulers.mainThread()).subscribe { progressing -> this.resetButton.setAnimating(progressing) })
		this.disposables.add(this.model.reset.observeOn(AndroidSchedulers.mainThread()).subscribe(this::processPasswordResetResult))
	}

	override fun onStop() {
		// clear disposes the current subscriptions but lets the next onStart add new ones to the
		// same composite.
		this.disposables.clear()
		super.onStop()
	}

	override fun onDestroyView() {
		this.unbinder?.unbind()
		super.onDestroyView()
	}

	override fun onDetach() {
		this.listener = null
		super.onDetach()
	}

	@OnEditorAction(R.id.et_email)
	fun onSubmitResetPasswordFormClick() : Boolean {
		this.onResetPasswordRequested()
		// Returning true marks the editor action as consumed.
		return true
	}

	@OnClick(R.id.btn_reset)
	fun onResetPasswordButtonClick() {
		this.onResetPasswordRequested()
	}

	private fun onResetPasswordRequested() {
		KeyboardUtility.DismissKeyboard(this.activity)

		val email = this.emailInput.text.toString()
		val team = this.teamInput.text.toString()

		// Catches only exceptions that resetPassword throws synchronously. The actual result
		// arrives later through model.reset.
		try {
			this.model.resetPassword(team, email)
		} catch (e: Exception) {
			Toast.makeText(this.context, e.localizedMessage, Toast.LENGTH_LONG).show()
		}
	}

	private fun processPasswordResetResult(data: Data<Boolean>) {
		data.run {
			val listener = this@ResetPasswordFragment.listener
			// Any non-null data counts as success, including false. Only null data, or a missing
			// listener, leads to the error toast.
			if (this.data != null && listener != null) {
				listener.onPasswordReset()
				return
			}
		}
		Toast.makeText(this.context, data.error, Toast.LENGTH_LONG).show()
	}
}

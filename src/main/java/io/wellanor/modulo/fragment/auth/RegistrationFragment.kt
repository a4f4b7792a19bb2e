/*
 * Collects a team name, user name and email, sends them with a token to RegistrationViewModel, and
 * passes the resulting Session to the hosting context through Listener. The token comes from the
 * arguments that newInstance sets, and it is kept across recreation through the saved state. Views
 * are bound in onCreateView. The view model's loading and session streams are subscribed in
 * onStart and dropped in onStop, so this screen does not handle results while it is stopped. The
 * editor action on the email field and the button share one request path, and both a failed result
 * and a thrown exception end in a long toast.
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
import io.wellanor.modulo.viewmodel.RegistrationViewModel
import javax.inject.Inject

class RegistrationFragment : Fragment() {

	@BindView(R.id.et_team_name)
	lateinit var teamNameInput : EditText
	@BindView(R.id.et_user_name)
	lateinit var userNameInput : EditText
	@BindView(R.id.et_email)
	lateinit var emailInput : EditText
	@BindView(R.id.btn_sign_in)
	lateinit var signInButton : ProgressButton

	@Inject
	lateinit var factory : ViewModelProvider.Factory
	private lateinit var model : RegistrationViewModel
	/**
	 * Sent with every registration request. It is set once in onCreate and written back in
	 * onSaveInstanceState.
	 */
	private lateinit var token : String
	private var unbinder : Unbinder? = null
	private var listener : Listener? = null
	private var disposables : CompositeDisposable = CompositeDisposable()

	interface Listener {
		fun onUserRegistered(session: Session)
	}

	override fun onAttach(context: Context) {
		// Injection runs before super.onAttach so that factory is already set when onCreate builds
		// the view model.
		AndroidSupportInjection.inject(this)
		super.onAttach(context)
		// A host that does not implement Listener leaves this null. A successful session then
		// falls through to the error toast in processRegistrationResult.
		listener = context as? Listener
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		this.model = ViewModelProvider(this, this.factory)[RegistrationViewModel::class.java]
		// A saved value takes priority over the arguments. Without one, the arguments must exist
		// or the !! throws, and a missing key gives an empty token.
		this.token = savedInstanceState?.getString(ARG_TOKEN) ?: this.arguments!!.getString(ARG_TOKEN, "")
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		// Inflate the layout for this fragment
		val view = inflater.inflate(R.layout.fragment_registration, container, false)
		this.unbinder = ButterKnife.bind(this, view)
		return view
	}

	override fun onStart() {
		super.onStart()
		// The loading stream drives the button's animation. It is observed on the main thread
		// because it touches views.
		this.disposables.add(this.model.loading.observeOn(AndroidSchedulers.mainThread()).subscribe { progressing -> this.signInButton.setAnimating(progressing) })
		this.disposables.add(this.model.session.observeOn(AndroidSchedulers.mainThread()).subscribe(this::processRegistrationResult))
	}

	override fun onStop() {
		// clear, unlike dispose, leaves the composite usable, so the next onStart can add new
		// subscriptions to it.
		this.disposables.clear()
		super.onStop()
	}

	override fun onDestroyView() {
		this.unbinder?.unbind()
		super.onDestroyView()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putString(ARG_TOKEN, this.token)
	}

	override fun onDetach() {
		this.listener = null
		super.onDetach()
	}

	@OnEditorAction(R.id.et_email)
	fun onSubmitRegistrationClick() : Boolean {
		this.onRegistrationRequested()
		// Returning true reports the editor action as handled.
		return true
	}

	@OnClick(R.id.btn_sign_in)
	fun onSignInButtonClick() {
		this.onRegistrationRequested()
	}

	private fun onRegistrationRequested() {
		KeyboardUtility.DismissKeyboard(this.activity)

		val teamName = this.teamNameInput.text.toString()
		val userName = this.userNameInput.text.toString()
		val email = this.emailInput.text.toString()

		// Only exceptions that requestRegistration throws synchronously are caught here. The
		// outcome itself arrives later through model.session.
		try {
			this.model.requestRegistration(teamName, userName, email, this.token)
		} catch (e: Exception) {
			Toast.makeText(this.context, e.localizedMessage, Toast.LENGTH_LONG).show()
		}
	}

	private fun processRegistrationResult(data: Data<Session>) {
		data.run {
			val session = this.data
			val listener = this@RegistrationFragment.listener
			// Success needs both a non-null session and an attached listener. In every other case
			// the toast shows data.error.
			if (session != null && listener != null) {
				listener.onUserRegistered(session)
				return
			}
		}
		Toast.makeText(this.context, data.error, Toast.LENGTH_LONG).show()
	}

	companion object {
		private const val ARG_TOKEN = "token"

		fun newInstance(token: String): RegistrationFragment {
			val fragment = RegistrationFragment()
			val args = Bundle()
			args.putString(ARG_TOKEN, token)
			fragment.arguments = args
			return fragment
		}
	}
}

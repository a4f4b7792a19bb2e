/*
 * Collects a user name and submits it through ConfigureProfileViewModel, animating the submit
 * button while `loading` emits true. The outcome arrives on `model.user` as a
 * `Data<WellaNorUser>`. On success the host activity is told through `Listener`, and otherwise a
 * toast shows `data.error`. ButterKnife binds the views in onCreateView and releases them in
 * onDestroyView. The Rx subscriptions live only between onStart and onStop.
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
import io.wellanor.modulo.viewmodel.ConfigureProfileViewModel
import io.wellanor.wellanorSdk.WellaNorUser

import javax.inject.Inject

class ConfigureProfileFragment : Fragment()
{
	private var disposables: CompositeDisposable = CompositeDisposable()
	private var listener: Listener? = null
	private var token: String? = null
	private var unbinder: Unbinder? = null

	@Inject lateinit var factory: ViewModelProvider.Factory
	private lateinit var model: ConfigureProfileViewModel

	@BindView(R.id.btn_submit)
	lateinit var submitButton: ProgressButton

	@BindView(R.id.et_name)
	lateinit var userNameInput: EditText

	override fun onAttach( context: Context )
	{
		AndroidSupportInjection.inject(this)

		super.onAttach( context )

		// A safe cast, so a host that does not implement Listener leaves this null. Even
		// successful results then take the toast branch in processConfigurationResult.
		listener = context as? Listener;
	}

	override fun onCreate( savedInstanceState: Bundle? )
	{
		super.onCreate( savedInstanceState )

		model = ViewModelProvider( this, factory ).get( ConfigureProfileViewModel::class.java )
	}

	override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View?
	{
		val view = inflater.inflate( R.layout.fragment_profile_configuration, container, false )
		// The unbinder is kept so that onDestroyView can release the view references once the view
		// is gone.
		unbinder = ButterKnife.bind( this, view )

		return view;
	}

	override fun onStart()
	{
		super.onStart()

		disposables.add( model.loading.observeOn( AndroidSchedulers.mainThread() )
		                              .subscribe{ isLoading -> submitButton.setAnimating(isLoading) } )

		disposables.add( model.user.observeOn( AndroidSchedulers.mainThread() )
		                           .subscribe{ data -> processConfigurationResult( data ) } )
	}

	override fun onStop()
	{
		disposables.clear()

		super.onStop()
	}

	override fun onDestroyView()
	{
		if ( unbinder != null ) {
			unbinder!!.unbind()
		}

		super.onDestroyView()
	}

	override fun onDetach()
	{
		listener = null

		super.onDetach()
	}

	/**
	 * Returning true consumes the keyboard action, so pressing the IME action submits the form
	 * exactly like the button does.
	 */
	@OnEditorAction( R.id.et_name )
	fun onConfigureProfileClick(): Boolean
	{
		onConfigurationSubmitted()
		return true;
	}

	@OnClick( R.id.btn_submit )
	fun onSubmitButtonClick()
	{
		onConfigurationSubmitted()
	}

	private fun onConfigurationSubmitted()
	{
		// The keyboard is hidden first so that it does not cover the toast or the button
		// animation.
		KeyboardUtility.DismissKeyboard( activity );

		val userName = userNameInput.text.toString()

		// The catch only covers exceptions thrown synchronously by configureProfile. Everything
		// else arrives later through `model.user`.
		try { model.configureProfile( userName ) }
		catch ( e: Exception ) {
			Toast.makeText( context, e.localizedMessage, Toast.LENGTH_LONG ).show()
		}
	}

	private fun processConfigurationResult( data: Data<WellaNorUser> )
	{
		// Success needs both a non-null result and an attached listener. For example, data present
		// with a null listener shows the `data.error` toast instead.
		if ( data.data != null && listener != null ) {
			listener!!.onUserProfileConfigured();
		} else {
			Toast.makeText( context, data.error, Toast.LENGTH_LONG ).show();
		}
	}

	/**
	 * The host context implements this interface, and it is looked up in onAttach.
	 */
	interface Listener
	{
		fun onUserProfileConfigured()
	}

}

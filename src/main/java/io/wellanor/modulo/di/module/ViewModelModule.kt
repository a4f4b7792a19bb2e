/*
 * Registers the app's view models with Dagger so fragments can obtain them through one injected
 * ViewModelProvider.Factory. Binding ViewModelFactory gives every `@Inject lateinit var factory:
 * ViewModelProvider.Factory` a concrete type. Each `@Binds @IntoMap` method adds one entry to a
 * multibound map of ViewModel bindings, keyed by the class named in its `@ViewModelKey`. Fragments
 * then pass the factory to `ViewModelProvider(this, factory)` and request a class, as
 * TeamListFragment and ConfigureProfileFragment do.
 */
package io.wellanor.modulo.di.module

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

import io.wellanor.modulo.viewmodel.BluetoothDeviceListViewModel
import io.wellanor.modulo.viewmodel.ConfigureProfileViewModel
import io.wellanor.modulo.viewmodel.ContactInvitationViewModel
import io.wellanor.modulo.viewmodel.ConversationsViewModel
import io.wellanor.modulo.viewmodel.CreateEntityViewModel
import io.wellanor.modulo.viewmodel.CreateTeamViewModel
import io.wellanor.modulo.viewmodel.EmailInvitationViewModel
import io.wellanor.modulo.viewmodel.EmailVerificationViewModel
import io.wellanor.modulo.viewmodel.InitializationViewModel
import io.wellanor.modulo.viewmodel.MessageBarViewModel
import io.wellanor.modulo.viewmodel.NavigationDrawerViewModel
import io.wellanor.modulo.viewmodel.PhoneInvitationViewModel
import io.wellanor.modulo.viewmodel.PhoneVerificationViewModel
import io.wellanor.modulo.viewmodel.RegistrationViewModel
import io.wellanor.modulo.viewmodel.ResetPasswordViewModel
import io.wellanor.modulo.viewmodel.StartVerificationViewModel
import io.wellanor.modulo.viewmodel.TeamListViewModel
import io.wellanor.modulo.viewmodel.factory.ViewModelFactory
import io.wellanor.modulo.viewmodel.factory.ViewModelKey
import io.wellanor.modulo.viewmodel.list.ConversationListViewModel

@Module
abstract class ViewModelModule {

	/**
	 * The parameter type must be a subtype of the return type, and Dagger must be able to
	 * construct ViewModelFactory itself.
	 */
	@Binds
	abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

	@Binds
	@IntoMap
	@ViewModelKey(BluetoothDeviceListViewModel::class)
	abstract fun configureBluetoothDeviceListViewModel(viewModel: BluetoothDeviceListViewModel): ViewModel

	/**
	 * The method name speaks of channels but binds ConversationsViewModel. Only the key and
	 * parameter matter, so renaming it changes nothing at runtime.
	 */
	@Binds
	@IntoMap
	@ViewModelKey(ConversationsViewModel::class)
	abstract fun configureChannelsViewModel(viewModel: ConversationsViewModel): ViewModel

	@Binds
	@IntoMap
	@ViewModelKey(CreateEntityViewModel::class)
	abstract fun configureCreateEntityViewModel(viewModel: CreateEntityViewModel): ViewModel

	@Binds
	@IntoMap
	@ViewModelKey(CreateTeamViewModel::class)
	abstract fun configureCreateTeamViewModel(viewModel: CreateTeamViewModel): ViewModel

	@Binds
	@IntoMap
	@ViewModelKey(MessageBarViewModel::class)
	abstract fun configureMessageBarViewModel(viewModel: MessageBarViewModel): ViewModel

	@Binds
	@IntoMap
	@ViewModelKey(ConfigureProfileViewModel::class)
	abstract fun configureProfileViewModel(viewModel: ConfigureProfileViewModel): ViewModel

	@Binds
	@IntoMap
	@ViewModelKey(TeamListViewModel::class)
	abstract fun configureTeamListViewModel(viewModel: TeamListViewModel): ViewModel

	@Binds
	@IntoMap
	@ViewModelKey(EmailInvitationViewModel::class)
	abstract fun emailInvitationViewModel(viewModel: EmailInvitationViewModel): ViewModel

	@Binds
	@IntoMap
	@ViewModelKey(EmailVerificationViewModel::class)
	abstract fun emailVerificationViewModel(viewModel: EmailVerificationViewModel): ViewModel

	@Binds
	@IntoMap
	@ViewModelKey(InitializationViewModel::class)
	abstract fun initializationViewModel(viewModel: InitializationViewModel): ViewModel

	@Binds
	@IntoMap
	@ViewModelKey(ContactInvitationViewModel::class)
	abstract fun invitationsViewModel(viewModel: ContactInvitationViewModel): ViewModel

	@Binds
	@IntoMap
	@ViewModelKey(NavigationDrawerViewModel::class)
	abstract fun navigationViewModel(viewModel: NavigationDrawerViewModel): ViewModel

	@Binds
	@IntoMap
	@ViewModelKey(PhoneInvitationViewModel::class)
	abstract fun phoneInvitationViewModel(viewModel: PhoneInvitationViewModel): ViewModel

	@Binds
	@IntoMap
	@ViewModelKey(PhoneVerificationViewModel::class)
	abstract fun phoneVerificationViewModel(viewModel: PhoneVerificationViewModel): ViewModel

	@Binds
	@IntoMap
	@ViewModelKey(RegistrationViewModel::class)
	abstract fun registrationViewModel(viewModel: RegistrationViewModel): ViewModel

	@Binds
	@IntoMap
	@ViewModelKey(ResetPasswordViewModel::class)
	abstract fun resetPasswordViewModel(viewModel: ResetPasswordViewModel): ViewModel

	@Binds
	@IntoMap
	@ViewModelKey(StartVerificationViewModel::class)
	abstract fun startVerificationViewModel(viewModel: StartVerificationViewModel): ViewModel

	/**
	 * A view model that is not listed in this module has no map entry.
	 */
	@Binds
	@IntoMap
	@ViewModelKey(ConversationListViewModel::class)
	abstract fun configureChannelListViewModel(viewModel: ConversationListViewModel): ViewModel

}

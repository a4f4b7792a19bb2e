/*
 * Builds this application's object graph with Dagger. Each dependency gets a provider field, and
 * nothing is created until its first get(). initialize wires all providers in dependency order. It
 * wraps managers, repositories and validators in DoubleCheck, so each of them exists at most once
 * per component, while view models and the network pieces are rebuilt on each request. The
 * application receives a DispatchingAndroidInjector whose map links each activity, fragment,
 * service and receiver class to a subcomponent factory. The subcomponent that factory creates
 * copies the shared values into the instance's fields. Builder must be given an Application and a
 * WellaNorClient before build().
 */
package io.wellanor.modulo.di.component;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.ViewModel;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.squareup.okhttp.OkHttpClient;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.activity.CreateTeamActivity;
import io.wellanor.modulo.activity.CreateTeamActivity_MembersInjector;
import io.wellanor.modulo.activity.MainActivity;
import io.wellanor.modulo.activity.base.BaseActivity_MembersInjector;
import io.wellanor.modulo.activity.bluetooth.BluetoothDevicesActivity;
import io.wellanor.modulo.activity.bluetooth.BluetoothDevicesActivity_MembersInjector;
import io.wellanor.modulo.activity.channel.ConversationActivity;
import io.wellanor.modulo.activity.channel.ConversationActivity_MembersInjector;
import io.wellanor.modulo.activity.entity.CreateEntityActivity;
import io.wellanor.modulo.activity.entity.CreateEntityActivity_MembersInjector;
import io.wellanor.modulo.activity.settings.SettingsActivity;
import io.wellanor.modulo.activity.settings.SettingsActivity_MembersInjector;
import io.wellanor.modulo.application.WellaNorApplication;
import io.wellanor.modulo.application.WellaNorApplication_MembersInjector;
import io.wellanor.modulo.data.ContactsRepository;
import io.wellanor.modulo.data.SessionRepository;
import io.wellanor.modulo.data.TeamRepository;
import io.wellanor.modulo.data.UserRepository;
import io.wellanor.modulo.di.module.AndroidModule;
import io.wellanor.modulo.di.module.AndroidModule_ProvideAudioManagerFactory;
import io.wellanor.modulo.di.module.AndroidModule_ProvideConnectivityManagerFactory;
import io.wellanor.modulo.di.module.AndroidModule_ProvideContextFactory;
import io.wellanor.modulo.di.module.AndroidModule_ProvideNotificationManagerCompatFactory;
import io.wellanor.modulo.di.module.AndroidModule_ProvideSharedPreferencesFactory;
import io.wellanor.modulo.di.module.AppBluetoothModule;
import io.wellanor.modulo.di.module.AppBluetoothModule_ProvideBleButtonDispatcherFactory;
import io.wellanor.modulo.di.module.AppBluetoothModule_ProvideBluetoothLEManagerFactory;
import io.wellanor.modulo.di.module.AppBluetoothModule_ProvideBluetoothManagerFactory;
import io.wellanor.modulo.di.module.AppBluetoothModule_ProvideBluetoothSCOManagerFactory;
import io.wellanor.modulo.di.module.AppBluetoothModule_ProvideMediaButtonDispatcherFactory;
import io.wellanor.modulo.di.module.AppBluetoothModule_ProvieBleScannerFactory;
import io.wellanor.modulo.di.module.AppManagerModule;
import io.wellanor.modulo.di.module.AppManagerModule_ProvideConversationStatusControllerFactory;
import io.wellanor.modulo.di.module.AppManagerModule_ProvideNetworkManagerFactory;
import io.wellanor.modulo.di.module.AppManagerModule_ProvideRecorderManagerFactory;
import io.wellanor.modulo.di.module.AppManagerModule_ProvideSettingsManagerFactory;
import io.wellanor.modulo.di.module.AppManagerModule_ProvideSonimButtonDispatcherFactory;
import io.wellanor.modulo.di.module.AppManagerModule_ProvideSoundManagerFactory;
import io.wellanor.modulo.di.module.AppManagerModule_ProvideVersionManagerFactory;
import io.wellanor.modulo.di.module.AppRepositoryModule;
import io.wellanor.modulo.di.module.AppRepositoryModule_ProvideContactsRepositoryFactory;
import io.wellanor.modulo.di.module.AppRepositoryModule_ProvideSessionRepositoryFactory;
import io.wellanor.modulo.di.module.AppRepositoryModule_ProvideTeamRepositoryFactory;
import io.wellanor.modulo.di.module.AppRepositoryModule_ProvideUserRepositoryFactory;
import io.wellanor.modulo.di.module.AuthFragmentsModule_ContributeConfigureProfileFragment;
import io.wellanor.modulo.di.module.AuthFragmentsModule_ContributeContactInvitationFragment;
import io.wellanor.modulo.di.module.AuthFragmentsModule_ContributeEmailInvitationFragment;
import io.wellanor.modulo.di.module.AuthFragmentsModule_ContributeEmailVerificationFragment;
import io.wellanor.modulo.di.module.AuthFragmentsModule_ContributeInitializationFragment;
import io.wellanor.modulo.di.module.AuthFragmentsModule_ContributePhoneInvitationFragment;
import io.wellanor.modulo.di.module.AuthFragmentsModule_ContributePhoneVerificationFragment;
import io.wellanor.modulo.di.module.AuthFragmentsModule_ContributeRegistrationFragment;
import io.wellanor.modulo.di.module.AuthFragmentsModule_ContributeResetPasswordFragment;
import io.wellanor.modulo.di.module.AuthFragmentsModule_ContributeStartVerificationFragment;
import io.wellanor.modulo.di.module.NetworkModule;
import io.wellanor.modulo.di.module.NetworkModule_ProvideBaseUrlFactory;
import io.wellanor.modulo.di.module.NetworkModule_ProvideGsonConverterFactoryFactory;
import io.wellanor.modulo.di.module.NetworkModule_ProvideHttpClientFactory;
import io.wellanor.modulo.di.module.NetworkModule_ProvideVersionApiFactory;
import io.wellanor.modulo.di.module.SessionActivityModule_ContributeBluetoothDevicesActivity;
import io.wellanor.modulo.di.module.SessionActivityModule_ContributeChannelActivity;
import io.wellanor.modulo.di.module.SessionActivityModule_ContributeCreateEntityActivity;
import io.wellanor.modulo.di.module.SessionActivityModule_ContributeCreateTeamActivity;
import io.wellanor.modulo.di.module.SessionActivityModule_ContributeMainActivity;
import io.wellanor.modulo.di.module.SessionActivityModule_ContributeSettingsActivity;
import io.wellanor.modulo.di.module.SessionFragmentModule_ContributeAlertSettingsFragment;
import io.wellanor.modulo.di.module.SessionFragmentModule_ContributeAutoPlaySettingFragment;
import io.wellanor.modulo.di.module.SessionFragmentModule_ContributeBackgroundAudioSettingFragment;
import io.wellanor.modulo.di.module.SessionFragmentModule_ContributeChannelListFragment;
import io.wellanor.modulo.di.module.SessionFragmentModule_ContributeChannelsFragment;
import io.wellanor.modulo.di.module.SessionFragmentModule_ContributeControlSettingsFragment;
import io.wellanor.modulo.di.module.SessionFragmentModule_ContributeHeadsetControlSettingFragment;
import io.wellanor.modulo.di.module.SessionFragmentModule_ContributeLocationSettingsFragment;
import io.wellanor.modulo.di.module.SessionFragmentModule_ContributeLocationSharingSettingFragment;
import io.wellanor.modulo.di.module.SessionFragmentModule_ContributeMessageBarFragmetn;
import io.wellanor.modulo.di.module.SessionFragmentModule_ContributeMessagesFragment;
import io.wellanor.modulo.di.module.SessionFragmentModule_ContributeMuteSpeakerSettingFragment;
import io.wellanor.modulo.di.module.SessionFragmentModule_ContributeNavigationDrawerFragment;
import io.wellanor.modulo.di.module.SessionFragmentModule_ContributeNotificationVolumeSettingFragment;
import io.wellanor.modulo.di.module.SessionFragmentModule_ContributePushToTalkSettingFragment;
import io.wellanor.modulo.di.module.SessionFragmentModule_ContributeTeamListFragment;
import io.wellanor.modulo.di.module.SessionReceiverModule_ContributeHeadsetReceiver;
import io.wellanor.modulo.di.module.SessionReceiverModule_ContributeMediaButtonReceiver;
import io.wellanor.modulo.di.module.SessionReceiverModule_ContributeNotificationReceiver;
import io.wellanor.modulo.di.module.SessionReceiverModule_ContributePushToTalkReceiver;
import io.wellanor.modulo.di.module.SessionReceiverModule_ContributeSonimButtonReceiver;
import io.wellanor.modulo.di.module.SessionServiceModule_ContributeWellaNorService;
import io.wellanor.modulo.di.module.ValidationModule;
import io.wellanor.modulo.di.module.ValidationModule_ProvideEmailValidatorFactory;
import io.wellanor.modulo.di.module.ValidationModule_ProvidePasswordValidatorFactory;
import io.wellanor.modulo.di.module.ValidationModule_ProvidePhoneNumberParserFactory;
import io.wellanor.modulo.di.module.ValidationModule_ProvidePhoneNumberValidatorFactory;
import io.wellanor.modulo.di.module.ValidationModule_ProvidePhoneUtilityFactory;
import io.wellanor.modulo.di.module.ValidationModule_ProvideTeamValidatorFactory;
import io.wellanor.modulo.di.module.ValidationModule_ProvideTokenValidatorFactory;
import io.wellanor.modulo.di.module.ValidationModule_ProvideUserNameValidatorFactory;
import io.wellanor.modulo.di.module.ValidationModule_ProvideVerificationCodeValidatorFactory;
import io.wellanor.modulo.fragment.TeamListFragment;
import io.wellanor.modulo.fragment.TeamListFragment_MembersInjector;
import io.wellanor.modulo.fragment.auth.ConfigureProfileFragment;
import io.wellanor.modulo.fragment.auth.ConfigureProfileFragment_MembersInjector;
import io.wellanor.modulo.fragment.auth.ContactInvitationFragment;
import io.wellanor.modulo.fragment.auth.ContactInvitationFragment_MembersInjector;
import io.wellanor.modulo.fragment.auth.EmailInvitationFragment;
import io.wellanor.modulo.fragment.auth.EmailInvitationFragment_MembersInjector;
import io.wellanor.modulo.fragment.auth.EmailVerificationFragment;
import io.wellanor.modulo.fragment.auth.EmailVerificationFragment_MembersInjector;
import io.wellanor.modulo.fragment.auth.InitializationFragment;
import io.wellanor.modulo.fragment.auth.InitializationFragment_MembersInjector;
import io.wellanor.modulo.fragment.auth.PhoneInvitationFragment;
import io.wellanor.modulo.fragment.auth.PhoneInvitationFragment_MembersInjector;
import io.wellanor.modulo.fragment.auth.PhoneVerificationFragment;
import io.wellanor.modulo.fragment.auth.PhoneVerificationFragment_MembersInjector;
import io.wellanor.modulo.fragment.auth.RegistrationFragment;
import io.wellanor.modulo.fragment.auth.RegistrationFragment_MembersInjector;
import io.wellanor.modulo.fragment.auth.ResetPasswordFragment;
import io.wellanor.modulo.fragment.auth.ResetPasswordFragment_MembersInjector;
import io.wellanor.modulo.fragment.auth.StartVerificationFragment;
import io.wellanor.modulo.fragment.auth.StartVerificationFragment_MembersInjector;
import io.wellanor.modulo.fragment.channel.ConversationListFragment;
import io.wellanor.modulo.fragment.channel.ConversationListFragment_MembersInjector;
import io.wellanor.modulo.fragment.channel.ConversationsFragment;
import io.wellanor.modulo.fragment.channel.ConversationsFragment_MembersInjector;
import io.wellanor.modulo.fragment.channel.MessagesFragment;
import io.wellanor.modulo.fragment.channel.MessagesFragment_MembersInjector;
import io.wellanor.modulo.fragment.misc.MessageBarFragment;
import io.wellanor.modulo.fragment.misc.MessageBarFragment_MembersInjector;
import io.wellanor.modulo.fragment.nav.NavigationDrawerFragment;
import io.wellanor.modulo.fragment.nav.NavigationDrawerFragment_MembersInjector;
import io.wellanor.modulo.fragment.settings.group.AlertSettingsFragment;
import io.wellanor.modulo.fragment.settings.group.AlertSettingsFragment_MembersInjector;
import io.wellanor.modulo.fragment.settings.group.ControlSettingsFragment;
import io.wellanor.modulo.fragment.settings.group.ControlSettingsFragment_MembersInjector;
import io.wellanor.modulo.fragment.settings.group.LocationSettingsFragment;
import io.wellanor.modulo.fragment.settings.group.LocationSettingsFragment_MembersInjector;
import io.wellanor.modulo.fragment.settings.individual.AutoPlaySettingFragment;
import io.wellanor.modulo.fragment.settings.individual.BackgroundAudioSettingFragment;
import io.wellanor.modulo.fragment.settings.individual.HeadsetControlSettingFragment;
import io.wellanor.modulo.fragment.settings.individual.LocationSharingSettingFragment;
import io.wellanor.modulo.fragment.settings.individual.MuteSpeakerSettingFragment;
import io.wellanor.modulo.fragment.settings.individual.NotificationVolumeSettingFragment;
import io.wellanor.modulo.fragment.settings.individual.NotificationVolumeSettingFragment_MembersInjector;
import io.wellanor.modulo.fragment.settings.individual.PushToTalkSettingFragment;
import io.wellanor.modulo.fragment.settings.individual.base.ToggleSettingFragment_MembersInjector;
import io.wellanor.modulo.managers.AppNotificationManager;
import io.wellanor.modulo.managers.AppNotificationManager_Factory;
import io.wellanor.modulo.managers.BleController;
import io.wellanor.modulo.managers.BleScanner;
import io.wellanor.modulo.managers.BluetoothSCOManager;
import io.wellanor.modulo.managers.ConversationStatusController;
import io.wellanor.modulo.managers.NetworkManager;
import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.managers.SoundManager;
import io.wellanor.modulo.managers.VersionSupportManager;
import io.wellanor.modulo.managers.dispatchers.BleButtonDispatcher;
import io.wellanor.modulo.managers.dispatchers.MediaButtonDispatcher;
import io.wellanor.modulo.managers.dispatchers.SonimButtonDispatcher;
import io.wellanor.modulo.network.VersionApi;
import io.wellanor.modulo.receivers.HeadsetReceiver;
import io.wellanor.modulo.receivers.HeadsetReceiver_MembersInjector;
import io.wellanor.modulo.receivers.MediaButtonReceiver;
import io.wellanor.modulo.receivers.MediaButtonReceiver_MembersInjector;
import io.wellanor.modulo.receivers.NotificationReceiver;
import io.wellanor.modulo.receivers.NotificationReceiver_MembersInjector;
import io.wellanor.modulo.receivers.PushToTalkReceiver;
import io.wellanor.modulo.receivers.PushToTalkReceiver_MembersInjector;
import io.wellanor.modulo.receivers.SonimButtonReceiver;
import io.wellanor.modulo.receivers.SonimButtonReceiver_MembersInjector;
import io.wellanor.modulo.service.WellaNorService;
import io.wellanor.modulo.service.WellaNorService_MembersInjector;
import io.wellanor.modulo.utility.misc.PTTTouchListener;
import io.wellanor.modulo.utility.misc.PTTTouchListener_MembersInjector;
import io.wellanor.modulo.utility.misc.TTTTouchListener;
import io.wellanor.modulo.utility.misc.TTTTouchListener_MembersInjector;
import io.wellanor.modulo.utility.parser.PhoneNumberParser;
import io.wellanor.modulo.utility.validation.EmailValidator;
import io.wellanor.modulo.utility.validation.PasswordValidator;
import io.wellanor.modulo.utility.validation.PhoneNumberValidator;
import io.wellanor.modulo.utility.validation.TeamValidator;
import io.wellanor.modulo.utility.validation.TokenValidator;
import io.wellanor.modulo.utility.validation.UserNameValidator;
import io.wellanor.modulo.utility.validation.VerificationCodeValidator;
import io.wellanor.modulo.viewmodel.BluetoothDeviceListViewModel;
import io.wellanor.modulo.viewmodel.BluetoothDeviceListViewModel_Factory;
import io.wellanor.modulo.viewmodel.ConfigureProfileViewModel;
import io.wellanor.modulo.viewmodel.ConfigureProfileViewModel_Factory;
import io.wellanor.modulo.viewmodel.ContactInvitationViewModel;
import io.wellanor.modulo.viewmodel.ContactInvitationViewModel_Factory;
import io.wellanor.modulo.viewmodel.ConversationsViewModel;
import io.wellanor.modulo.viewmodel.ConversationsViewModel_Factory;
import io.wellanor.modulo.viewmodel.CreateEntityViewModel;
import io.wellanor.modulo.viewmodel.CreateEntityViewModel_Factory;
import io.wellanor.modulo.viewmodel.CreateTeamViewModel;
import io.wellanor.modulo.viewmodel.CreateTeamViewModel_Factory;
import io.wellanor.modulo.viewmodel.EmailInvitationViewModel;
import io.wellanor.modulo.viewmodel.EmailInvitationViewModel_Factory;
import io.wellanor.modulo.viewmodel.EmailVerificationViewModel;
import io.wellanor.modulo.viewmodel.EmailVerificationViewModel_Factory;
import io.wellanor.modulo.viewmodel.InitializationViewModel;
import io.wellanor.modulo.viewmodel.InitializationViewModel_Factory;
import io.wellanor.modulo.viewmodel.MessageBarViewModel;
import io.wellanor.modulo.viewmodel.MessageBarViewModel_Factory;
import io.wellanor.modulo.viewmodel.NavigationDrawerViewModel;
import io.wellanor.modulo.viewmodel.NavigationDrawerViewModel_Factory;
import io.wellanor.modulo.viewmodel.PhoneInvitationViewModel;
import io.wellanor.modulo.viewmodel.PhoneInvitationViewModel_Factory;
import io.wellanor.modulo.viewmodel.PhoneVerificationViewModel;
import io.wellanor.modulo.viewmodel.PhoneVerificationViewModel_Factory;
import io.wellanor.modulo.viewmodel.RegistrationViewModel;
import io.wellanor.modulo.viewmodel.RegistrationViewModel_Factory;
import io.wellanor.modulo.viewmodel.ResetPasswordViewModel;
import io.wellanor.modulo.viewmodel.ResetPasswordViewModel_Factory;
import io.wellanor.modulo.viewmodel.StartVerificationViewModel;
import io.wellanor.modulo.viewmodel.StartVerificationViewModel_Factory;
import io.wellanor.modulo.viewmodel.TeamListViewModel;
import io.wellanor.modulo.viewmodel.TeamListViewModel_Factory;
import io.wellanor.modulo.viewmodel.factory.ViewModelFactory;
import io.wellanor.modulo.viewmodel.factory.ViewModelFactory_Factory;
import io.wellanor.modulo.viewmodel.list.ConversationListViewModel;
import io.wellanor.modulo.viewmodel.list.ConversationListViewModel_Factory;
import io.wellanor.wellanorSdk.WellaNorClient;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import retrofit.GsonConverterFactory;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Each provider from here down to applicationProvider returns a new, stateless subcomponent
   * factory on every get(). They are assigned at the top of initialize and are read only through
   * the class-keyed map built in getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf, where each
   * one is bound to exactly one target class.
   */
  private Provider<AuthFragmentsModule_ContributeInitializationFragment.InitializationFragmentSubcomponent.Factory> initializationFragmentSubcomponentFactoryProvider;

  private Provider<AuthFragmentsModule_ContributeEmailVerificationFragment.EmailVerificationFragmentSubcomponent.Factory> emailVerificationFragmentSubcomponentFactoryProvider;

  private Provider<AuthFragmentsModule_ContributeResetPasswordFragment.ResetPasswordFragmentSubcomponent.Factory> resetPasswordFragmentSubcomponentFactoryProvider;

  private Provider<AuthFragmentsModule_ContributePhoneInvitationFragment.PhoneInvitationFragmentSubcomponent.Factory> phoneInvitationFragmentSubcomponentFactoryProvider;

  private Provider<AuthFragmentsModule_ContributeEmailInvitationFragment.EmailInvitationFragmentSubcomponent.Factory> emailInvitationFragmentSubcomponentFactoryProvider;

  private Provider<AuthFragmentsModule_ContributeContactInvitationFragment.ContactInvitationFragmentSubcomponent.Factory> contactInvitationFragmentSubcomponentFactoryProvider;

  private Provider<AuthFragmentsModule_ContributePhoneVerificationFragment.PhoneVerificationFragmentSubcomponent.Factory> phoneVerificationFragmentSubcomponentFactoryProvider;

  private Provider<AuthFragmentsModule_ContributeRegistrationFragment.RegistrationFragmentSubcomponent.Factory> registrationFragmentSubcomponentFactoryProvider;

  private Provider<AuthFragmentsModule_ContributeStartVerificationFragment.StartVerificationFragmentSubcomponent.Factory> startVerificationFragmentSubcomponentFactoryProvider;

  private Provider<AuthFragmentsModule_ContributeConfigureProfileFragment.ConfigureProfileFragmentSubcomponent.Factory> configureProfileFragmentSubcomponentFactoryProvider;

  private Provider<SessionActivityModule_ContributeMainActivity.MainActivitySubcomponent.Factory> mainActivitySubcomponentFactoryProvider;

  private Provider<SessionActivityModule_ContributeCreateEntityActivity.CreateEntityActivitySubcomponent.Factory> createEntityActivitySubcomponentFactoryProvider;

  private Provider<SessionActivityModule_ContributeChannelActivity.ConversationActivitySubcomponent.Factory> conversationActivitySubcomponentFactoryProvider;

  private Provider<SessionActivityModule_ContributeBluetoothDevicesActivity.BluetoothDevicesActivitySubcomponent.Factory> bluetoothDevicesActivitySubcomponentFactoryProvider;

  private Provider<SessionActivityModule_ContributeSettingsActivity.SettingsActivitySubcomponent.Factory> settingsActivitySubcomponentFactoryProvider;

  private Provider<SessionActivityModule_ContributeCreateTeamActivity.CreateTeamActivitySubcomponent.Factory> createTeamActivitySubcomponentFactoryProvider;

  private Provider<SessionServiceModule_ContributeWellaNorService.WellaNorServiceSubcomponent.Factory> wellaNorServiceSubcomponentFactoryProvider;

  private Provider<SessionFragmentModule_ContributeNavigationDrawerFragment.NavigationDrawerFragmentSubcomponent.Factory> navigationDrawerFragmentSubcomponentFactoryProvider;

  private Provider<SessionFragmentModule_ContributeChannelsFragment.ConversationsFragmentSubcomponent.Factory> conversationsFragmentSubcomponentFactoryProvider;

  private Provider<SessionFragmentModule_ContributeMessagesFragment.MessagesFragmentSubcomponent.Factory> messagesFragmentSubcomponentFactoryProvider;

  private Provider<SessionFragmentModule_ContributeChannelListFragment.ConversationListFragmentSubcomponent.Factory> conversationListFragmentSubcomponentFactoryProvider;

  private Provider<SessionFragmentModule_ContributeAlertSettingsFragment.AlertSettingsFragmentSubcomponent.Factory> alertSettingsFragmentSubcomponentFactoryProvider;

  private Provider<SessionFragmentModule_ContributeControlSettingsFragment.ControlSettingsFragmentSubcomponent.Factory> controlSettingsFragmentSubcomponentFactoryProvider;

  private Provider<SessionFragmentModule_ContributeLocationSettingsFragment.LocationSettingsFragmentSubcomponent.Factory> locationSettingsFragmentSubcomponentFactoryProvider;

  private Provider<SessionFragmentModule_ContributeBackgroundAudioSettingFragment.BackgroundAudioSettingFragmentSubcomponent.Factory> backgroundAudioSettingFragmentSubcomponentFactoryProvider;

  private Provider<SessionFragmentModule_ContributeMuteSpeakerSettingFragment.MuteSpeakerSettingFragmentSubcomponent.Factory> muteSpeakerSettingFragmentSubcomponentFactoryProvider;

  private Provider<SessionFragmentModule_ContributeLocationSharingSettingFragment.LocationSharingSettingFragmentSubcomponent.Factory> locationSharingSettingFragmentSubcomponentFactoryProvider;

  private Provider<SessionFragmentModule_ContributePushToTalkSettingFragment.PushToTalkSettingFragmentSubcomponent.Factory> pushToTalkSettingFragmentSubcomponentFactoryProvider;

  private Provider<SessionFragmentModule_ContributeAutoPlaySettingFragment.AutoPlaySettingFragmentSubcomponent.Factory> autoPlaySettingFragmentSubcomponentFactoryProvider;

  private Provider<SessionFragmentModule_ContributeHeadsetControlSettingFragment.HeadsetControlSettingFragmentSubcomponent.Factory> headsetControlSettingFragmentSubcomponentFactoryProvider;

  private Provider<SessionFragmentModule_ContributeNotificationVolumeSettingFragment.NotificationVolumeSettingFragmentSubcomponent.Factory> notificationVolumeSettingFragmentSubcomponentFactoryProvider;

  private Provider<SessionFragmentModule_ContributeMessageBarFragmetn.MessageBarFragmentSubcomponent.Factory> messageBarFragmentSubcomponentFactoryProvider;

  private Provider<SessionFragmentModule_ContributeTeamListFragment.TeamListFragmentSubcomponent.Factory> teamListFragmentSubcomponentFactoryProvider;

  private Provider<SessionReceiverModule_ContributeMediaButtonReceiver.MediaButtonReceiverSubcomponent.Factory> mediaButtonReceiverSubcomponentFactoryProvider;

  private Provider<SessionReceiverModule_ContributePushToTalkReceiver.PushToTalkReceiverSubcomponent.Factory> pushToTalkReceiverSubcomponentFactoryProvider;

  private Provider<SessionReceiverModule_ContributeNotificationReceiver.NotificationReceiverSubcomponent.Factory> notificationReceiverSubcomponentFactoryProvider;

  private Provider<SessionReceiverModule_ContributeHeadsetReceiver.HeadsetReceiverSubcomponent.Factory> headsetReceiverSubcomponentFactoryProvider;

  private Provider<SessionReceiverModule_ContributeSonimButtonReceiver.SonimButtonReceiverSubcomponent.Factory> sonimButtonReceiverSubcomponentFactoryProvider;

  /**
   * Wraps the Application handed to the builder; the system-service providers, the contacts
   * repository and several managers are built from it.
   */
  private Provider<Application> applicationProvider;

  /**
   * Holds the same object that clientProvider wraps; InitializationFragment injection reads this
   * field directly instead of going through a provider.
   */
  private final WellaNorClient client;

  /**
   * Scoped through DoubleCheck, so activities, fragments, receivers, touch listeners and the
   * managers built on it all share one SettingsManager per component.
   */
  private Provider<SettingsManager> provideSettingsManagerProvider;

  /**
   * Always returns the builder's client; the team, session and user repositories,
   * NavigationDrawerViewModel and RecorderManager are built from it.
   */
  private Provider<WellaNorClient> clientProvider;

  private Provider<TeamRepository> provideTeamRepositoryProvider;

  /**
   * Unscoped: each get() builds a new NavigationDrawerViewModel, and the only path to it is the
   * view model map.
   */
  private Provider<NavigationDrawerViewModel> navigationDrawerViewModelProvider;

  /**
   * Scoped session repository; the nine view models wired from InitializationViewModel through
   * StartVerificationViewModel all take it as their first argument.
   */
  private Provider<SessionRepository> provideSessionRepositoryProvider;

  private Provider<TokenValidator> provideTokenValidatorProvider;

  private Provider<TeamValidator> provideTeamValidatorProvider;

  private Provider<InitializationViewModel> initializationViewModelProvider;

  private Provider<EmailValidator> provideEmailValidatorProvider;

  private Provider<PasswordValidator> providePasswordValidatorProvider;

  private Provider<EmailVerificationViewModel> emailVerificationViewModelProvider;

  private Provider<ResetPasswordViewModel> resetPasswordViewModelProvider;

  /**
   * PhoneNumberUtil from libphonenumber, scoped; both the phone number parser and
   * StartVerificationViewModel receive this same instance.
   */
  private Provider<PhoneNumberUtil> providePhoneUtilityProvider;

  private Provider<PhoneNumberParser> providePhoneNumberParserProvider;

  private Provider<PhoneNumberValidator> providePhoneNumberValidatorProvider;

  private Provider<PhoneInvitationViewModel> phoneInvitationViewModelProvider;

  private Provider<EmailInvitationViewModel> emailInvitationViewModelProvider;

  private Provider<ContactsRepository> provideContactsRepositoryProvider;

  private Provider<ContactInvitationViewModel> contactInvitationViewModelProvider;

  private Provider<VerificationCodeValidator> provideVerificationCodeValidatorProvider;

  private Provider<PhoneVerificationViewModel> phoneVerificationViewModelProvider;

  private Provider<UserNameValidator> provideUserNameValidatorProvider;

  private Provider<RegistrationViewModel> registrationViewModelProvider;

  private Provider<StartVerificationViewModel> startVerificationViewModelProvider;

  private Provider<UserRepository> provideUserRepositoryProvider;

  private Provider<ConfigureProfileViewModel> configureProfileViewModelProvider;

  private Provider<CreateEntityViewModel> createEntityViewModelProvider;

  /**
   * System AudioManager, scoped; only the SoundManager factory reads it.
   */
  private Provider<AudioManager> provideAudioManagerProvider;

  private Provider<SoundManager> provideSoundManagerProvider;

  private Provider<BluetoothSCOManager> provideBluetoothSCOManagerProvider;

  private Provider<BleButtonDispatcher> provideBleButtonDispatcherProvider;

  private Provider<BluetoothManager> provideBluetoothManagerProvider;

  private Provider<BleScanner> provieBleScannerProvider;

  /**
   * Despite its name, this provider yields the BleController. ControlSettingsFragment,
   * PushToTalkReceiver and WellaNorService all receive that BleController from here.
   */
  private Provider<BleController> provideBluetoothLEManagerProvider;

  private Provider<BluetoothDeviceListViewModel> bluetoothDeviceListViewModelProvider;

  /**
   * Scoped RecorderManager shared by the conversation status controller, two view models, the
   * BaseActivity subclasses, several fragments, PushToTalkReceiver and WellaNorService.
   */
  private Provider<RecorderManager> provideRecorderManagerProvider;

  /**
   * Built only from RecorderManager; ConversationListViewModel and WellaNorService read this one
   * instance.
   */
  private Provider<ConversationStatusController> provideConversationStatusControllerProvider;

  private Provider<ConversationListViewModel> conversationListViewModelProvider;

  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<ConnectivityManager> provideConnectivityManagerProvider;

  private Provider<NetworkManager> provideNetworkManagerProvider;

  private Provider<ConversationsViewModel> conversationsViewModelProvider;

  private Provider<MessageBarViewModel> messageBarViewModelProvider;

  private Provider<CreateTeamViewModel> createTeamViewModelProvider;

  private Provider<TeamListViewModel> teamListViewModelProvider;

  /**
   * Map from view model class to its unscoped provider, with 18 entries; it is the only input to
   * ViewModelFactory.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

  /**
   * Scoped, so every activity and fragment that takes a factory receives the same ViewModelFactory
   * and therefore the same map of view model providers.
   */
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * The base URL, HTTP client and Gson converter providers are unscoped, and the VersionApi
   * provider is their only reader.
   */
  private Provider<String> provideBaseUrlProvider;

  private Provider<OkHttpClient> provideHttpClientProvider;

  private Provider<GsonConverterFactory> provideGsonConverterFactoryProvider;

  private Provider<VersionApi> provideVersionApiProvider;

  /**
   * Scoped VersionSupportManager; InitializationFragment and WellaNorService both receive this
   * instance.
   */
  private Provider<VersionSupportManager> provideVersionManagerProvider;

  /**
   * Unscoped Context from AndroidModule; only the scoped AppNotificationManager factory reads it.
   */
  private Provider<Context> provideContextProvider;

  private Provider<NotificationManagerCompat> provideNotificationManagerCompatProvider;

  /**
   * Built from the Context and NotificationManagerCompat providers through the class's own factory
   * rather than a module method, and scoped through DoubleCheck.
   */
  private Provider<AppNotificationManager> appNotificationManagerProvider;

  /**
   * Read only when a MediaButtonReceiver is injected.
   */
  private Provider<MediaButtonDispatcher> provideMediaButtonDispatcherProvider;

  /**
   * Read only when a SonimButtonReceiver is injected; built from the application and
   * SettingsManager.
   */
  private Provider<SonimButtonDispatcher> provideSonimButtonDispatcherProvider;

  /**
   * Private, so the only way to obtain the component is builder(). The module instances are used
   * during initialize and are not kept as fields.
   */
  private DaggerAppComponent(
      AndroidModule androidModuleParam,
      AppRepositoryModule appRepositoryModuleParam,
      ValidationModule validationModuleParam,
      AppBluetoothModule appBluetoothModuleParam,
      AppManagerModule appManagerModuleParam,
      NetworkModule networkModuleParam,
      Application applicationParam,
      WellaNorClient clientParam) {
    // Stored because InitializationFragment injection needs the client after construction;
    // initialize wraps clientParam on its own and does not read this field.
    this.client = clientParam;
    // Assigns every provider, but builds no manager, repository or view model; each object comes
    // into being on the first get() of its provider.
    initialize(
        androidModuleParam,
        appRepositoryModuleParam,
        validationModuleParam,
        appBluetoothModuleParam,
        appManagerModuleParam,
        networkModuleParam,
        applicationParam,
        clientParam);
  }

  /**
   * The returned builder needs both application() and client() before build(), or build() throws.
   */
  public static AppComponent.Builder builder() {
    return new DaggerAppComponent.Builder();
  }

  /**
   * Builds a new map on each call. Its values are providers, so no subcomponent factory is created
   * until an instance of that class is actually injected.
   */
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>>
      getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf() {
    // 38 is the exact entry count: 10 auth fragments, 6 activities, 1 service, 16 session
    // fragments and 5 receivers, so keep it in step with the puts. The raw Provider casts let a
    // provider of one concrete factory type sit in a map typed for AndroidInjector.Factory<?>.
    // Nothing at this point checks that a key class matches its factory, so a mismatched pair
    // shows up only when that class is injected.
    return MapBuilder
        .<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(38)
        .put(InitializationFragment.class, (Provider) initializationFragmentSubcomponentFactoryProvider)
        .put(EmailVerificationFragment.class, (Provider) emailVerificationFragmentSubcomponentFactoryProvider)
        .put(ResetPasswordFragment.class, (Provider) resetPasswordFragmentSubcomponentFactoryProvider)
        .put(PhoneInvitationFragment.class, (Provider) phoneInvitationFragmentSubcomponentFactoryProvider)
        .put(EmailInvitationFragment.class, (Provider) emailInvitationFragmentSubcomponentFactoryProvider)
        .put(ContactInvitationFragment.class, (Provider) contactInvitationFragmentSubcomponentFactoryProvider)
        .put(PhoneVerificationFragment.class, (Provider) phoneVerificationFragmentSubcomponentFactoryProvider)
        .put(RegistrationFragment.class, (Provider) registrationFragmentSubcomponentFactoryProvider)
        .put(StartVerificationFragment.class, (Provider) startVerificationFragmentSubcomponentFactoryProvider)
        .put(ConfigureProfileFragment.class, (Provider) configureProfileFragmentSubcomponentFactoryProvider)
        .put(MainActivity.class, (Provider) mainActivitySubcomponentFactoryProvider)
        .put(CreateEntityActivity.class, (Provider) createEntityActivitySubcomponentFactoryProvider)
        .put(ConversationActivity.class, (Provider) conversationActivitySubcomponentFactoryProvider)
        .put(BluetoothDevicesActivity.class, (Provider) bluetoothDevicesActivitySubcomponentFactoryProvider)
        .put(SettingsActivity.class, (Provider) settingsActivitySubcomponentFactoryProvider)
        .put(CreateTeamActivity.class, (Provider) createTeamActivitySubcomponentFactoryProvider)
        .put(WellaNorService.class, (Provider) wellaNorServiceSubcomponentFactoryProvider)
        .put(NavigationDrawerFragment.class, (Provider) navigationDrawerFragmentSubcomponentFactoryProvider)
        .put(ConversationsFragment.class, (Provider) conversationsFragmentSubcomponentFactoryProvider)
        .put(MessagesFragment.class, (Provider) messagesFragmentSubcomponentFactoryProvider)
        .put(ConversationListFragment.class, (Provider) conversationListFragmentSubcomponentFactoryProvider)
        .put(AlertSettingsFragment.class, (Provider) alertSettingsFragmentSubcomponentFactoryProvider)
        .put(ControlSettingsFragment.class, (Provider) controlSettingsFragmentSubcomponentFactoryProvider)
        .put(LocationSettingsFragment.class, (Provider) locationSettingsFragmentSubcomponentFactoryProvider)
        .put(BackgroundAudioSettingFragment.class, (Provider) backgroundAudioSettingFragmentSubcomponentFactoryProvider)
        .put(MuteSpeakerSettingFragment.class, (Provider) muteSpeakerSettingFragmentSubcomponentFactoryProvider)
        .put(LocationSharingSettingFragment.class, (Provider) locationSharingSettingFragmentSubcomponentFactoryProvider)
        .put(PushToTalkSettingFragment.class, (Provider) pushToTalkSettingFragmentSubcomponentFactoryProvider)
        .put(AutoPlaySettingFragment.class, (Provider) autoPlaySettingFragmentSubcomponentFactoryProvider)
        .put(HeadsetControlSettingFragment.class, (Provider) headsetControlSettingFragmentSubcomponentFactoryProvider)
        .put(NotificationVolumeSettingFragment.class, (Provider) notificationVolumeSettingFragmentSubcomponentFactoryProvider)
        .put(MessageBarFragment.class, (Provider) messageBarFragmentSubcomponentFactoryProvider)
        .put(TeamListFragment.class, (Provider) teamListFragmentSubcomponentFactoryProvider)
        .put(MediaButtonReceiver.class, (Provider) mediaButtonReceiverSubcomponentFactoryProvider)
        .put(PushToTalkReceiver.class, (Provider) pushToTalkReceiverSubcomponentFactoryProvider)
        .put(NotificationReceiver.class, (Provider) notificationReceiverSubcomponentFactoryProvider)
        .put(HeadsetReceiver.class, (Provider) headsetReceiverSubcomponentFactoryProvider)
        .put(SonimButtonReceiver.class, (Provider) sonimButtonReceiverSubcomponentFactoryProvider)
        .build();
  }

  /**
   * Creates a new DispatchingAndroidInjector on each call. injectWellaNorApplication is its only
   * caller, so the application holds the one instance that later Android injections go through.
   */
  private DispatchingAndroidInjector<Object> getDispatchingAndroidInjectorOfObject() {
    // The second map holds bindings keyed by class name strings and is empty, because every
    // binding here is keyed by Class. An instance whose class has no entry makes
    // DispatchingAndroidInjector throw IllegalArgumentException.
    return DispatchingAndroidInjector_Factory.newInstance(
        getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(),
        Collections.emptyMap());
  }

  /**
   * Order matters here. Each factory's create captures the provider objects passed to it at that
   * moment, so a field used before it is assigned would be captured as null and fail on the first
   * get(). Each dependency is therefore assigned above its first consumer: settings before sound,
   * sound before the SCO manager, and the SCO manager before BleController.
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final AndroidModule androidModuleParam,
      final AppRepositoryModule appRepositoryModuleParam,
      final ValidationModule validationModuleParam,
      final AppBluetoothModule appBluetoothModuleParam,
      final AppManagerModule appManagerModuleParam,
      final NetworkModule networkModuleParam,
      final Application applicationParam,
      final WellaNorClient clientParam) {
    // The subcomponent factory providers come first because they read no other field. Each get()
    // returns a new factory, and the same pattern repeats for every entry down to the Sonim button
    // receiver.
    this.initializationFragmentSubcomponentFactoryProvider = new Provider<AuthFragmentsModule_ContributeInitializationFragment.InitializationFragmentSubcomponent.Factory>() {
      @Override
      public AuthFragmentsModule_ContributeInitializationFragment.InitializationFragmentSubcomponent.Factory get() {
        return new InitializationFragmentSubcomponentFactory();
      }
    };
    this.emailVerificationFragmentSubcomponentFactoryProvider = new Provider<AuthFragmentsModule_ContributeEmailVerificationFragment.EmailVerificationFragmentSubcomponent.Factory>() {
      @Override
      public AuthFragmentsModule_ContributeEmailVerificationFragment.EmailVerificationFragmentSubcomponent.Factory get() {
        return new EmailVerificationFragmentSubcomponentFactory();
      }
    };
    this.resetPasswordFragmentSubcomponentFactoryProvider = new Provider<AuthFragmentsModule_ContributeResetPasswordFragment.ResetPasswordFragmentSubcomponent.Factory>() {
      @Override
      public AuthFragmentsModule_ContributeResetPasswordFragment.ResetPasswordFragmentSubcomponent.Factory get() {
        return new ResetPasswordFragmentSubcomponentFactory();
      }
    };
    this.phoneInvitationFragmentSubcomponentFactoryProvider = new Provider<AuthFragmentsModule_ContributePhoneInvitationFragment.PhoneInvitationFragmentSubcomponent.Factory>() {
      @Override
      public AuthFragmentsModule_ContributePhoneInvitationFragment.PhoneInvitationFragmentSubcomponent.Factory get() {
        return new PhoneInvitationFragmentSubcomponentFactory();
      }
    };
    this.emailInvitationFragmentSubcomponentFactoryProvider = new Provider<AuthFragmentsModule_ContributeEmailInvitationFragment.EmailInvitationFragmentSubcomponent.Factory>() {
      @Override
      public AuthFragmentsModule_ContributeEmailInvitationFragment.EmailInvitationFragmentSubcomponent.Factory get() {
        return new EmailInvitationFragmentSubcomponentFactory();
      }
    };
    this.contactInvitationFragmentSubcomponentFactoryProvider = new Provider<AuthFragmentsModule_ContributeContactInvitationFragment.ContactInvitationFragmentSubcomponent.Factory>() {
      @Override
      public AuthFragmentsModule_ContributeContactInvitationFragment.ContactInvitationFragmentSubcomponent.Factory get() {
        return new ContactInvitationFragmentSubcomponentFactory();
      }
    };
    this.phoneVerificationFragmentSubcomponentFactoryProvider = new Provider<AuthFragmentsModule_ContributePhoneVerificationFragment.PhoneVerificationFragmentSubcomponent.Factory>() {
      @Override
      public AuthFragmentsModule_ContributePhoneVerificationFragment.PhoneVerificationFragmentSubcomponent.Factory get() {
        return new PhoneVerificationFragmentSubcomponentFactory();
      }
    };
    this.registrationFragmentSubcomponentFactoryProvider = new Provider<AuthFragmentsModule_ContributeRegistrationFragment.RegistrationFragmentSubcomponent.Factory>() {
      @Override
      public AuthFragmentsModule_ContributeRegistrationFragment.RegistrationFragmentSubcomponent.Factory get() {
        return new RegistrationFragmentSubcomponentFactory();
      }
    };
    this.startVerificationFragmentSubcomponentFactoryProvider = new Provider<AuthFragmentsModule_ContributeStartVerificationFragment.StartVerificationFragmentSubcomponent.Factory>() {
      @Override
      public AuthFragmentsModule_ContributeStartVerificationFragment.StartVerificationFragmentSubcomponent.Factory get() {
        return new StartVerificationFragmentSubcomponentFactory();
      }
    };
    this.configureProfileFragmentSubcomponentFactoryProvider = new Provider<AuthFragmentsModule_ContributeConfigureProfileFragment.ConfigureProfileFragmentSubcomponent.Factory>() {
      @Override
      public AuthFragmentsModule_ContributeConfigureProfileFragment.ConfigureProfileFragmentSubcomponent.Factory get() {
        return new ConfigureProfileFragmentSubcomponentFactory();
      }
    };
    // Activity factories start here. MainActivity, CreateEntityActivity and ConversationActivity
    // are later injected through BaseActivity_MembersInjector; the other three activities are not.
    this.mainActivitySubcomponentFactoryProvider = new Provider<SessionActivityModule_ContributeMainActivity.MainActivitySubcomponent.Factory>() {
      @Override
      public SessionActivityModule_ContributeMainActivity.MainActivitySubcomponent.Factory get() {
        return new MainActivitySubcomponentFactory();
      }
    };
    this.createEntityActivitySubcomponentFactoryProvider = new Provider<SessionActivityModule_ContributeCreateEntityActivity.CreateEntityActivitySubcomponent.Factory>() {
      @Override
      public SessionActivityModule_ContributeCreateEntityActivity.CreateEntityActivitySubcomponent.Factory
          get() {
        return new CreateEntityActivitySubcomponentFactory();
      }
    };
    this.conversationActivitySubcomponentFactoryProvider = new Provider<SessionActivityModule_ContributeChannelActivity.ConversationActivitySubcomponent.Factory>() {
      @Override
      public SessionActivityModule_ContributeChannelActivity.ConversationActivitySubcomponent.Factory
          get() {
        return new ConversationActivitySubcomponentFactory();
      }
    };
    this.bluetoothDevicesActivitySubcomponentFactoryProvider = new Provider<SessionActivityModule_ContributeBluetoothDevicesActivity.BluetoothDevicesActivitySubcomponent.Factory>() {
      @Override
      public SessionActivityModule_ContributeBluetoothDevicesActivity.BluetoothDevicesActivitySubcomponent.Factory
          get() {
        return new BluetoothDevicesActivitySubcomponentFactory();
      }
    };
    this.settingsActivitySubcomponentFactoryProvider = new Provider<SessionActivityModule_ContributeSettingsActivity.SettingsActivitySubcomponent.Factory>() {
      @Override
      public SessionActivityModule_ContributeSettingsActivity.SettingsActivitySubcomponent.Factory get() {
        return new SettingsActivitySubcomponentFactory();
      }
    };
    this.createTeamActivitySubcomponentFactoryProvider = new Provider<SessionActivityModule_ContributeCreateTeamActivity.CreateTeamActivitySubcomponent.Factory>() {
      @Override
      public SessionActivityModule_ContributeCreateTeamActivity.CreateTeamActivitySubcomponent.Factory
          get() {
        return new CreateTeamActivitySubcomponentFactory();
      }
    };
    // The service's factory leads to WellaNorServiceSubcomponentImpl, which injects more members
    // than any other target in this component.
    this.wellaNorServiceSubcomponentFactoryProvider = new Provider<SessionServiceModule_ContributeWellaNorService.WellaNorServiceSubcomponent.Factory>() {
      @Override
      public SessionServiceModule_ContributeWellaNorService.WellaNorServiceSubcomponent.Factory
          get() {
        return new WellaNorServiceSubcomponentFactory();
      }
    };
    // Session fragment factories follow. Several of them lead to fragments that receive nothing
    // but SettingsManager.
    this.navigationDrawerFragmentSubcomponentFactoryProvider = new Provider<SessionFragmentModule_ContributeNavigationDrawerFragment.NavigationDrawerFragmentSubcomponent.Factory>() {
      @Override
      public SessionFragmentModule_ContributeNavigationDrawerFragment.NavigationDrawerFragmentSubcomponent.Factory
          get() {
        return new NavigationDrawerFragmentSubcomponentFactory();
      }
    };
    this.conversationsFragmentSubcomponentFactoryProvider = new Provider<SessionFragmentModule_ContributeChannelsFragment.ConversationsFragmentSubcomponent.Factory>() {
      @Override
      public SessionFragmentModule_ContributeChannelsFragment.ConversationsFragmentSubcomponent.Factory
          get() {
        return new ConversationsFragmentSubcomponentFactory();
      }
    };
    this.messagesFragmentSubcomponentFactoryProvider = new Provider<SessionFragmentModule_ContributeMessagesFragment.MessagesFragmentSubcomponent.Factory>() {
      @Override
      public SessionFragmentModule_ContributeMessagesFragment.MessagesFragmentSubcomponent.Factory get() {
        return new MessagesFragmentSubcomponentFactory();
      }
    };
    this.conversationListFragmentSubcomponentFactoryProvider = new Provider<SessionFragmentModule_ContributeChannelListFragment.ConversationListFragmentSubcomponent.Factory>() {
      @Override
      public SessionFragmentModule_ContributeChannelListFragment.ConversationListFragmentSubcomponent.Factory
          get() {
        return new ConversationListFragmentSubcomponentFactory();
      }
    };
    this.alertSettingsFragmentSubcomponentFactoryProvider = new Provider<SessionFragmentModule_ContributeAlertSettingsFragment.AlertSettingsFragmentSubcomponent.Factory>() {
      @Override
      public SessionFragmentModule_ContributeAlertSettingsFragment.AlertSettingsFragmentSubcomponent.Factory
          get() {
        return new AlertSettingsFragmentSubcomponentFactory();
      }
    };
    this.controlSettingsFragmentSubcomponentFactoryProvider = new Provider<SessionFragmentModule_ContributeControlSettingsFragment.ControlSettingsFragmentSubcomponent.Factory>() {
      @Override
      public SessionFragmentModule_ContributeControlSettingsFragment.ControlSettingsFragmentSubcomponent.Factory
          get() {
        return new ControlSettingsFragmentSubcomponentFactory();
      }
    };
    this.locationSettingsFragmentSubcomponentFactoryProvider = new Provider<SessionFragmentModule_ContributeLocationSettingsFragment.LocationSettingsFragmentSubcomponent.Factory>() {
      @Override
      public SessionFragmentModule_ContributeLocationSettingsFragment.LocationSettingsFragmentSubcomponent.Factory
          get() {
        return new LocationSettingsFragmentSubcomponentFactory();
      }
    };
    this.backgroundAudioSettingFragmentSubcomponentFactoryProvider = new Provider<SessionFragmentModule_ContributeBackgroundAudioSettingFragment.BackgroundAudioSettingFragmentSubcomponent.Factory>() {
      @Override
      public SessionFragmentModule_ContributeBackgroundAudioSettingFragment.BackgroundAudioSettingFragmentSubcomponent.Factory
          get() {
        return new BackgroundAudioSettingFragmentSubcomponentFactory();
      }
    };
    this.muteSpeakerSettingFragmentSubcomponentFactoryProvider = new Provider<SessionFragmentModule_ContributeMuteSpeakerSettingFragment.MuteSpeakerSettingFragmentSubcomponent.Factory>() {
      @Override
      public SessionFragmentModule_ContributeMuteSpeakerSettingFragment.MuteSpeakerSettingFragmentSubcomponent.Factory
          get() {
        return new MuteSpeakerSettingFragmentSubcomponentFactory();
      }
    };
    this.locationSharingSettingFragmentSubcomponentFactoryProvider = new Provider<SessionFragmentModule_ContributeLocationSharingSettingFragment.LocationSharingSettingFragmentSubcomponent.Factory>() {
      @Override
      public SessionFragmentModule_ContributeLocationSharingSettingFragment.LocationSharingSettingFragmentSubcomponent.Factory
          get() {
        return new LocationSharingSettingFragmentSubcomponentFactory();
      }
    };
    this.pushToTalkSettingFragmentSubcomponentFactoryProvider = new Provider<SessionFragmentModule_ContributePushToTalkSettingFragment.PushToTalkSettingFragmentSubcomponent.Factory>() {
      @Override
      public SessionFragmentModule_ContributePushToTalkSettingFragment.PushToTalkSettingFragmentSubcomponent.Factory
          get() {
        return new PushToTalkSettingFragmentSubcomponentFactory();
      }
    };
    this.autoPlaySettingFragmentSubcomponentFactoryProvider = new Provider<SessionFragmentModule_ContributeAutoPlaySettingFragment.AutoPlaySettingFragmentSubcomponent.Factory>() {
      @Override
      public SessionFragmentModule_ContributeAutoPlaySettingFragment.AutoPlaySettingFragmentSubcomponent.Factory
          get() {
        return new AutoPlaySettingFragmentSubcomponentFactory();
      }
    };
    this.headsetControlSettingFragmentSubcomponentFactoryProvider = new Provider<SessionFragmentModule_ContributeHeadsetControlSettingFragment.HeadsetControlSettingFragmentSubcomponent.Factory>() {
      @Override
      public SessionFragmentModule_ContributeHeadsetControlSettingFragment.HeadsetControlSettingFragmentSubcomponent.Factory
          get() {
        return new HeadsetControlSettingFragmentSubcomponentFactory();
      }
    };
    this.notificationVolumeSettingFragmentSubcomponentFactoryProvider = new Provider<SessionFragmentModule_ContributeNotificationVolumeSettingFragment.NotificationVolumeSettingFragmentSubcomponent.Factory>() {
      @Override
      public SessionFragmentModule_ContributeNotificationVolumeSettingFragment.NotificationVolumeSettingFragmentSubcomponent.Factory
          get() {
        return new NotificationVolumeSettingFragmentSubcomponentFactory();
      }
    };
    this.messageBarFragmentSubcomponentFactoryProvider = new Provider<SessionFragmentModule_ContributeMessageBarFragmetn.MessageBarFragmentSubcomponent.Factory>() {
      @Override
      public SessionFragmentModule_ContributeMessageBarFragmetn.MessageBarFragmentSubcomponent.Factory
          get() {
        return new MessageBarFragmentSubcomponentFactory();
      }
    };
    this.teamListFragmentSubcomponentFactoryProvider = new Provider<SessionFragmentModule_ContributeTeamListFragment.TeamListFragmentSubcomponent.Factory>() {
      @Override
      public SessionFragmentModule_ContributeTeamListFragment.TeamListFragmentSubcomponent.Factory get() {
        return new TeamListFragmentSubcomponentFactory();
      }
    };
    // Receiver factories: each receiver instance that asks for injection gets a new subcomponent,
    // yet the managers it receives are the component-wide scoped ones.
    this.mediaButtonReceiverSubcomponentFactoryProvider = new Provider<SessionReceiverModule_ContributeMediaButtonReceiver.MediaButtonReceiverSubcomponent.Factory>() {
      @Override
      public SessionReceiverModule_ContributeMediaButtonReceiver.MediaButtonReceiverSubcomponent.Factory
          get() {
        return new MediaButtonReceiverSubcomponentFactory();
      }
    };
    this.pushToTalkReceiverSubcomponentFactoryProvider = new Provider<SessionReceiverModule_ContributePushToTalkReceiver.PushToTalkReceiverSubcomponent.Factory>() {
      @Override
      public SessionReceiverModule_ContributePushToTalkReceiver.PushToTalkReceiverSubcomponent.Factory
          get() {
        return new PushToTalkReceiverSubcomponentFactory();
      }
    };
    this.notificationReceiverSubcomponentFactoryProvider = new Provider<SessionReceiverModule_ContributeNotificationReceiver.NotificationReceiverSubcomponent.Factory>() {
      @Override
      public SessionReceiverModule_ContributeNotificationReceiver.NotificationReceiverSubcomponent.Factory
          get() {
        return new NotificationReceiverSubcomponentFactory();
      }
    };
    this.headsetReceiverSubcomponentFactoryProvider = new Provider<SessionReceiverModule_ContributeHeadsetReceiver.HeadsetReceiverSubcomponent.Factory>() {
      @Override
      public SessionReceiverModule_ContributeHeadsetReceiver.HeadsetReceiverSubcomponent.Factory get() {
        return new HeadsetReceiverSubcomponentFactory();
      }
    };
    this.sonimButtonReceiverSubcomponentFactoryProvider = new Provider<SessionReceiverModule_ContributeSonimButtonReceiver.SonimButtonReceiverSubcomponent.Factory>() {
      @Override
      public SessionReceiverModule_ContributeSonimButtonReceiver.SonimButtonReceiverSubcomponent.Factory
          get() {
        return new SonimButtonReceiverSubcomponentFactory();
      }
    };
    // InstanceFactory returns applicationParam itself on every get(); most system-service and
    // manager providers below are built on it.
    this.applicationProvider = InstanceFactory.create(applicationParam);
    // SettingsManager is assigned before the other managers because SoundManager, the SCO manager,
    // both button dispatchers and two view models depend on it.
    this.provideSettingsManagerProvider = DoubleCheck.provider(AppManagerModule_ProvideSettingsManagerFactory.create(
        appManagerModuleParam, applicationProvider));
    // Wraps the same client that the constructor stored in the client field.
    this.clientProvider = InstanceFactory.create(clientParam);
    // One TeamRepository per component. Both view models and WellaNorService share it.
    this.provideTeamRepositoryProvider =
        DoubleCheck.provider(
            AppRepositoryModule_ProvideTeamRepositoryFactory.create(
                appRepositoryModuleParam, clientProvider));
    // Unscoped: a new NavigationDrawerViewModel per get(), built on the shared TeamRepository and
    // the client.
    this.navigationDrawerViewModelProvider =
        NavigationDrawerViewModel_Factory.create(
            provideTeamRepositoryProvider, clientProvider);
    // Scoped session repository built from the client; assigned before the first of the nine view
    // models that read it.
    this.provideSessionRepositoryProvider =
        DoubleCheck.provider(
            AppRepositoryModule_ProvideSessionRepositoryFactory.create(
                appRepositoryModuleParam, clientProvider));
    // Validators are scoped as well, so every view model that checks a token or a team shares one
    // validator object.
    this.provideTokenValidatorProvider =
        DoubleCheck.provider(ValidationModule_ProvideTokenValidatorFactory.create(validationModuleParam));
    this.provideTeamValidatorProvider =
        DoubleCheck.provider(ValidationModule_ProvideTeamValidatorFactory.create(validationModuleParam));
    // Unscoped view model; its three inputs are all scoped, so every instance it produces shares
    // them.
    this.initializationViewModelProvider =
        InitializationViewModel_Factory.create(
            provideSessionRepositoryProvider,
            provideTokenValidatorProvider,
            provideTeamValidatorProvider);
    // The email validator is shared by five view models: email verification, reset password, email
    // invitation, contact invitation and registration.
    this.provideEmailValidatorProvider =
        DoubleCheck.provider(ValidationModule_ProvideEmailValidatorFactory.create(validationModuleParam));
    this.providePasswordValidatorProvider =
        DoubleCheck.provider(ValidationModule_ProvidePasswordValidatorFactory.create(validationModuleParam));
    // Takes four scoped inputs: the session repository and the email, password and team
    // validators, in the order create expects.
    this.emailVerificationViewModelProvider =
        EmailVerificationViewModel_Factory.create(
            provideSessionRepositoryProvider,
            provideEmailValidatorProvider,
            providePasswordValidatorProvider,
            provideTeamValidatorProvider);
    // Same inputs as the email verification model except the password validator.
    this.resetPasswordViewModelProvider =
        ResetPasswordViewModel_Factory.create(
            provideSessionRepositoryProvider,
            provideEmailValidatorProvider,
            provideTeamValidatorProvider);
    // PhoneNumberUtil must be assigned before the parser below, which is built from it.
    this.providePhoneUtilityProvider =
        DoubleCheck.provider(ValidationModule_ProvidePhoneUtilityFactory.create(validationModuleParam));
    // Reads the phone utility provider assigned just above; the phone invitation and start
    // verification view models share the parser.
    this.providePhoneNumberParserProvider =
        DoubleCheck.provider(
            ValidationModule_ProvidePhoneNumberParserFactory.create(
                validationModuleParam, providePhoneUtilityProvider));
    // Needs only the module; the phone invitation, contact invitation and start verification view
    // models share it.
    this.providePhoneNumberValidatorProvider =
        DoubleCheck.provider(
            ValidationModule_ProvidePhoneNumberValidatorFactory.create(validationModuleParam));
    // Unscoped; combines the session repository with the shared parser and phone validator.
    this.phoneInvitationViewModelProvider =
        PhoneInvitationViewModel_Factory.create(
            provideSessionRepositoryProvider,
            providePhoneNumberParserProvider,
            providePhoneNumberValidatorProvider);
    // Only the session repository and the email validator.
    this.emailInvitationViewModelProvider =
        EmailInvitationViewModel_Factory.create(
            provideSessionRepositoryProvider, provideEmailValidatorProvider);
    // The contacts repository is built from the application, not the client, and only
    // ContactInvitationViewModel reads it.
    this.provideContactsRepositoryProvider =
        DoubleCheck.provider(
            AppRepositoryModule_ProvideContactsRepositoryFactory.create(
                appRepositoryModuleParam, applicationProvider));
    // Four scoped inputs, so the contacts repository has to be assigned above this line.
    this.contactInvitationViewModelProvider =
        ContactInvitationViewModel_Factory.create(
            provideSessionRepositoryProvider,
            provideContactsRepositoryProvider,
            providePhoneNumberValidatorProvider,
            provideEmailValidatorProvider);
    // The verification code validator has a single consumer, PhoneVerificationViewModel.
    this.provideVerificationCodeValidatorProvider =
        DoubleCheck.provider(
            ValidationModule_ProvideVerificationCodeValidatorFactory.create(validationModuleParam));
    this.phoneVerificationViewModelProvider =
        PhoneVerificationViewModel_Factory.create(
            provideSessionRepositoryProvider, provideVerificationCodeValidatorProvider);
    // UserNameValidator is read by the registration and configure profile view models.
    this.provideUserNameValidatorProvider =
        DoubleCheck.provider(
            ValidationModule_ProvideUserNameValidatorFactory.create(validationModuleParam));
    // Argument order follows RegistrationViewModel_Factory.create: session repository, then the
    // team, user name, token and email validators.
    this.registrationViewModelProvider =
        RegistrationViewModel_Factory.create(
            provideSessionRepositoryProvider,
            provideTeamValidatorProvider,
            provideUserNameValidatorProvider,
            provideTokenValidatorProvider,
            provideEmailValidatorProvider);
    // Receives the raw PhoneNumberUtil alongside the parser built from that same scoped instance.
    this.startVerificationViewModelProvider =
        StartVerificationViewModel_Factory.create(
            provideSessionRepositoryProvider,
            providePhoneNumberParserProvider,
            providePhoneNumberValidatorProvider,
            providePhoneUtilityProvider);
    // One UserRepository per component, built from the client. It must precede the two view models
    // below, and it is also injected into WellaNorService.
    this.provideUserRepositoryProvider =
        DoubleCheck.provider(
            AppRepositoryModule_ProvideUserRepositoryFactory.create(
                appRepositoryModuleParam, clientProvider));
    // Both inputs, the user repository and the user name validator, are scoped.
    this.configureProfileViewModelProvider =
        ConfigureProfileViewModel_Factory.create(
            provideUserRepositoryProvider, provideUserNameValidatorProvider);
    // Single input: the shared UserRepository.
    this.createEntityViewModelProvider =
        CreateEntityViewModel_Factory.create(provideUserRepositoryProvider);
    // AudioManager from the application, scoped; only SoundManager depends on it, so it is
    // assigned just before that.
    this.provideAudioManagerProvider =
        DoubleCheck.provider(
            AndroidModule_ProvideAudioManagerFactory.create(androidModuleParam, applicationProvider));
    // SoundManager needs the application, AudioManager and SettingsManager, all assigned above; it
    // in turn feeds the SCO manager and RecorderManager.
    this.provideSoundManagerProvider =
        DoubleCheck.provider(
            AppManagerModule_ProvideSoundManagerFactory.create(
                appManagerModuleParam,
                applicationProvider,
                provideAudioManagerProvider,
                provideSettingsManagerProvider));
    // The SCO manager depends on the sound manager, which is why it follows it. BleController,
    // WellaNorService and PushToTalkReceiver all get this one instance.
    this.provideBluetoothSCOManagerProvider =
        DoubleCheck.provider(
            AppBluetoothModule_ProvideBluetoothSCOManagerFactory.create(
                appBluetoothModuleParam,
                applicationProvider, 
                provideSettingsManagerProvider, 
                provideSoundManagerProvider));
    // The BLE button dispatcher is read only by the BleController factory below.
    this.provideBleButtonDispatcherProvider =
        DoubleCheck.provider(
            AppBluetoothModule_ProvideBleButtonDispatcherFactory.create(
                appBluetoothModuleParam, applicationProvider, provideSettingsManagerProvider));
    // Scoped Android BluetoothManager. The BLE scanner is built from it, and WellaNorService
    // also receives it directly.
    this.provideBluetoothManagerProvider =
        DoubleCheck.provider(
            AppBluetoothModule_ProvideBluetoothManagerFactory.create(
                appBluetoothModuleParam, applicationProvider));
    // The scanner depends only on the BluetoothManager above. It is scoped, so BleController,
    // BluetoothDeviceListViewModel and WellaNorService share one scanner.
    this.provieBleScannerProvider =
        DoubleCheck.provider(
            AppBluetoothModule_ProvieBleScannerFactory.create(
                appBluetoothModuleParam, provideBluetoothManagerProvider));
    // This factory captures four providers, so the SCO manager, the BLE button dispatcher and the
    // scanner must all be assigned first. On a fresh component the first get() builds whichever of
    // them is not cached yet, along with their own inputs such as SettingsManager, SoundManager
    // and BluetoothManager, before it builds the controller.
    this.provideBluetoothLEManagerProvider =
        DoubleCheck.provider(
            AppBluetoothModule_ProvideBluetoothLEManagerFactory.create(
                appBluetoothModuleParam,
                applicationProvider, 
                provideBluetoothSCOManagerProvider, 
                provideBleButtonDispatcherProvider,
                provieBleScannerProvider));
    // Unscoped view model that shares the scoped BleController and scanner.
    this.bluetoothDeviceListViewModelProvider =
        BluetoothDeviceListViewModel_Factory.create(
            provideBluetoothLEManagerProvider, provieBleScannerProvider);
    // RecorderManager needs the client and SoundManager; the status controller below is built from
    // it, so it has to come first.
    this.provideRecorderManagerProvider =
        DoubleCheck.provider(
            AppManagerModule_ProvideRecorderManagerFactory.create(
                appManagerModuleParam, clientProvider, provideSoundManagerProvider));
    // Single dependency: the scoped RecorderManager.
    this.provideConversationStatusControllerProvider =
        DoubleCheck.provider(
            AppManagerModule_ProvideConversationStatusControllerFactory.create(
                appManagerModuleParam, provideRecorderManagerProvider));
    // Unscoped; each ConversationListViewModel wraps the shared status controller.
    this.conversationListViewModelProvider =
        ConversationListViewModel_Factory.create(provideConversationStatusControllerProvider);
    // Scoped SharedPreferences from the application. ConversationsViewModel and WellaNorService
    // read the same instance.
    this.provideSharedPreferencesProvider =
        DoubleCheck.provider(
            AndroidModule_ProvideSharedPreferencesFactory.create(androidModuleParam, applicationProvider));
    // ConnectivityManager is read only to build NetworkManager.
    this.provideConnectivityManagerProvider =
        DoubleCheck.provider(
            AndroidModule_ProvideConnectivityManagerFactory.create(androidModuleParam, applicationProvider));
    // NetworkManager is shared by ConversationsViewModel, ConversationsFragment and
    // MessagesFragment.
    this.provideNetworkManagerProvider =
        DoubleCheck.provider(
            AppManagerModule_ProvideNetworkManagerFactory.create(
                appManagerModuleParam, provideConnectivityManagerProvider));
    // Four scoped inputs in create order: preferences, settings, network manager and recorder.
    this.conversationsViewModelProvider =
        ConversationsViewModel_Factory.create(
            provideSharedPreferencesProvider,
            provideSettingsManagerProvider,
            provideNetworkManagerProvider,
            provideRecorderManagerProvider);
    // Only the settings and recorder managers.
    this.messageBarViewModelProvider =
        MessageBarViewModel_Factory.create(
            provideSettingsManagerProvider, provideRecorderManagerProvider);
    // Uses the same TeamValidator instance as the auth view models.
    this.createTeamViewModelProvider =
        CreateTeamViewModel_Factory.create(
            provideTeamRepositoryProvider, provideTeamValidatorProvider);
    // Third view model built on the shared TeamRepository, after the navigation drawer and create
    // team models.
    this.teamListViewModelProvider = TeamListViewModel_Factory.create(provideTeamRepositoryProvider);
    // Builds a map provider with 18 entries, one per view model class; 18 is the exact count and
    // should follow the puts. Each value stays unscoped, so asking a value provider yields a new
    // view model every time. The raw casts are needed because a Provider of a subclass is not a
    // Provider<ViewModel> in Java generics.
    this.mapOfClassOfAndProviderOfViewModelProvider =
        MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(18)
            .put(
                NavigationDrawerViewModel.class,
                (Provider) navigationDrawerViewModelProvider)
            .put(
                InitializationViewModel.class,
                (Provider) initializationViewModelProvider)
            .put(
                EmailVerificationViewModel.class,
                (Provider) emailVerificationViewModelProvider)
            .put(
                ResetPasswordViewModel.class,
                (Provider) resetPasswordViewModelProvider)
            .put(
                PhoneInvitationViewModel.class,
                (Provider) phoneInvitationViewModelProvider)
            .put(
                EmailInvitationViewModel.class,
                (Provider) emailInvitationViewModelProvider)
            .put(
                ContactInvitationViewModel.class,
                (Provider) contactInvitationViewModelProvider)
            .put(
                PhoneVerificationViewModel.class,
                (Provider) phoneVerificationViewModelProvider)
            .put(
                RegistrationViewModel.class,
                (Provider) registrationViewModelProvider)
            .put(
                StartVerificationViewModel.class,
                (Provider) startVerificationViewModelProvider)
            .put(
                ConfigureProfileViewModel.class,
                (Provider) configureProfileViewModelProvider)
            .put(
                CreateEntityViewModel.class,
                (Provider) createEntityViewModelProvider)
            .put(
                BluetoothDeviceListViewModel.class,
                (Provider) bluetoothDeviceListViewModelProvider)
            .put(
                ConversationListViewModel.class,
                (Provider) conversationListViewModelProvider)
            .put(
                ConversationsViewModel.class,
                (Provider) conversationsViewModelProvider)
            .put(
                MessageBarViewModel.class,
                (Provider) messageBarViewModelProvider)
            .put(
                CreateTeamViewModel.class,
                (Provider) createTeamViewModelProvider)
            .put(
                TeamListViewModel.class,
                (Provider) teamListViewModelProvider)
            .build();
    // Scoped factory over the map provider; every activity and fragment that takes a factory
    // reaches view models through this one object.
    this.viewModelFactoryProvider =
        DoubleCheck.provider(
            ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
    // Each get() asks the module again, so any new VersionApi would come with its own URL, HTTP
    // client and converter.
    this.provideBaseUrlProvider = NetworkModule_ProvideBaseUrlFactory.create(networkModuleParam);
    this.provideHttpClientProvider =
        NetworkModule_ProvideHttpClientFactory.create(networkModuleParam);
    this.provideGsonConverterFactoryProvider =
        NetworkModule_ProvideGsonConverterFactoryFactory.create(networkModuleParam);
    // VersionApi is unscoped too, but its only reader is the scoped version manager below. The
    // URL, client, converter and API are therefore built once, when that manager is first
    // requested, not on every injection.
    this.provideVersionApiProvider =
        NetworkModule_ProvideVersionApiFactory.create(
            networkModuleParam,
            provideBaseUrlProvider,
            provideHttpClientProvider,
            provideGsonConverterFactoryProvider);
    // Built on the VersionApi chain above; shared by InitializationFragment and WellaNorService.
    this.provideVersionManagerProvider =
        DoubleCheck.provider(
            AppManagerModule_ProvideVersionManagerFactory.create(
                appManagerModuleParam, provideVersionApiProvider));
    // Unscoped Context; it feeds only the scoped AppNotificationManager.
    this.provideContextProvider =
        AndroidModule_ProvideContextFactory.create(androidModuleParam, applicationProvider);
    // NotificationManagerCompat from the application, scoped.
    this.provideNotificationManagerCompatProvider =
        DoubleCheck.provider(
            AndroidModule_ProvideNotificationManagerCompatFactory.create(
                androidModuleParam, applicationProvider));
    // Both inputs are assigned above; DoubleCheck keeps one AppNotificationManager per component.
    this.appNotificationManagerProvider =
        DoubleCheck.provider(
            AppNotificationManager_Factory.create(
                provideContextProvider, provideNotificationManagerCompatProvider));
    // Needs only the application; MediaButtonReceiver is its only reader.
    this.provideMediaButtonDispatcherProvider =
        DoubleCheck.provider(
            AppBluetoothModule_ProvideMediaButtonDispatcherFactory.create(
                appBluetoothModuleParam, applicationProvider));
    // Reads SettingsManager, whose provider was assigned near the top of this method.
    this.provideSonimButtonDispatcherProvider =
        DoubleCheck.provider(
            AppManagerModule_ProvideSonimButtonDispatcherFactory.create(
                appManagerModuleParam, applicationProvider, provideSettingsManagerProvider));
  }

  /**
   * Fills the application's injector field, which gives it access to the 38 subcomponent
   * factories.
   */
  @Override
  public void inject(WellaNorApplication app) {
    injectWellaNorApplication(app);
  }

  /**
   * Touch listeners are not in the Android injector map and are injected directly through these
   * component methods; each receives only the shared SettingsManager.
   */
  @Override
  public void inject(TTTTouchListener touchListener) {
    injectTTTTouchListener(touchListener);
  }

  /**
   * Same path as the TTT listener: one field, the scoped SettingsManager.
   */
  @Override
  public void inject(PTTTouchListener touchListener) {
    injectPTTTouchListener(touchListener);
  }

  /**
   * Builds a new DispatchingAndroidInjector on every call, so injecting the application twice
   * replaces its injector with an equivalent new one backed by the same providers.
   */
  private WellaNorApplication injectWellaNorApplication(WellaNorApplication instance) {
    WellaNorApplication_MembersInjector.injectInjector(
        instance, getDispatchingAndroidInjectorOfObject());
    return instance;
  }

  /**
   * Returns the instance only for chaining; the public inject ignores the result.
   */
  private TTTTouchListener injectTTTTouchListener(TTTTouchListener instance) {
    TTTTouchListener_MembersInjector.injectMSettings(
        instance, provideSettingsManagerProvider.get());
    return instance;
  }

  /**
   * Receives the same SettingsManager instance as TTTTouchListener, from the scoped provider.
   */
  private PTTTouchListener injectPTTTouchListener(PTTTouchListener instance) {
    PTTTouchListener_MembersInjector.injectMSettings(
        instance, provideSettingsManagerProvider.get());
    return instance;
  }

  /**
   * Collects the two runtime inputs. Modules cannot be supplied from outside and are created new
   * in build().
   */
  private static final class Builder implements AppComponent.Builder {
    /**
     * Null until application() is called; build() rejects it while it is still null.
     */
    private Application application;

    private WellaNorClient client;

    /**
     * Validates both inputs, then creates the modules and the component in one step.
     */
    @Override
    public AppComponent build() {
      // Throws IllegalStateException naming the missing type if application() or client() was
      // never called.
      Preconditions.checkBuilderRequirement(application, Application.class);
      Preconditions.checkBuilderRequirement(client, WellaNorClient.class);
      // Each build() yields a separate component with its own scoped instances, so two components
      // never share managers or repositories.
      return new DaggerAppComponent(
          new AndroidModule(),
          new AppRepositoryModule(),
          new ValidationModule(),
          new AppBluetoothModule(),
          new AppManagerModule(),
          new NetworkModule(),
          application,
          client);
    }

    /**
     * Rejects null at once with NullPointerException; a later call replaces the earlier value.
     */
    @Override
    public Builder application(Application application) {
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    /**
     * Same rule as application(): null is rejected, and the last call wins.
     */
    @Override
    public Builder client(WellaNorClient client) {
      this.client = Preconditions.checkNotNull(client);
      return this;
    }
  }

  /**
   * DispatchingAndroidInjector finds the instance's class in the map and calls get() on the
   * provider to obtain a factory like this one. It then passes the instance to create and calls
   * inject on the result. Every factory class below has this same shape for its own target class.
   */
  private final class InitializationFragmentSubcomponentFactory
      implements AuthFragmentsModule_ContributeInitializationFragment.InitializationFragmentSubcomponent
          .Factory {
    @Override
    public AuthFragmentsModule_ContributeInitializationFragment.InitializationFragmentSubcomponent
        create(InitializationFragment arg0) {
      // A null fragment fails here with NullPointerException before any subcomponent is created.
      Preconditions.checkNotNull(arg0);
      return new InitializationFragmentSubcomponentImpl(arg0);
    }
  }

  private final class EmailVerificationFragmentSubcomponentFactory
      implements AuthFragmentsModule_ContributeEmailVerificationFragment
          .EmailVerificationFragmentSubcomponent
          .Factory {
    @Override
    public AuthFragmentsModule_ContributeEmailVerificationFragment.EmailVerificationFragmentSubcomponent
        create(EmailVerificationFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new EmailVerificationFragmentSubcomponentImpl(arg0);
    }
  }

  private final class ResetPasswordFragmentSubcomponentFactory
      implements AuthFragmentsModule_ContributeResetPasswordFragment.ResetPasswordFragmentSubcomponent
          .Factory {
    @Override
    public AuthFragmentsModule_ContributeResetPasswordFragment.ResetPasswordFragmentSubcomponent
        create(ResetPasswordFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new ResetPasswordFragmentSubcomponentImpl(arg0);
    }
  }

  private final class PhoneInvitationFragmentSubcomponentFactory
      implements AuthFragmentsModule_ContributePhoneInvitationFragment
          .PhoneInvitationFragmentSubcomponent
          .Factory {
    @Override
    public AuthFragmentsModule_ContributePhoneInvitationFragment.PhoneInvitationFragmentSubcomponent
        create(PhoneInvitationFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new PhoneInvitationFragmentSubcomponentImpl(arg0);
    }
  }

  private final class EmailInvitationFragmentSubcomponentFactory
      implements AuthFragmentsModule_ContributeEmailInvitationFragment
          .EmailInvitationFragmentSubcomponent
          .Factory {
    @Override
    public AuthFragmentsModule_ContributeEmailInvitationFragment.EmailInvitationFragmentSubcomponent
        create(EmailInvitationFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new EmailInvitationFragmentSubcomponentImpl(arg0);
    }
  }

  private final class ContactInvitationFragmentSubcomponentFactory
      implements AuthFragmentsModule_ContributeContactInvitationFragment
          .ContactInvitationFragmentSubcomponent
          .Factory {
    @Override
    public AuthFragmentsModule_ContributeContactInvitationFragment.ContactInvitationFragmentSubcomponent
        create(ContactInvitationFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new ContactInvitationFragmentSubcomponentImpl(arg0);
    }
  }

  private final class PhoneVerificationFragmentSubcomponentFactory
      implements AuthFragmentsModule_ContributePhoneVerificationFragment
          .PhoneVerificationFragmentSubcomponent
          .Factory {
    @Override
    public AuthFragmentsModule_ContributePhoneVerificationFragment.PhoneVerificationFragmentSubcomponent
        create(PhoneVerificationFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new PhoneVerificationFragmentSubcomponentImpl(arg0);
    }
  }

  private final class RegistrationFragmentSubcomponentFactory
      implements
          AuthFragmentsModule_ContributeRegistrationFragment.RegistrationFragmentSubcomponent
              .Factory {
    @Override
    public AuthFragmentsModule_ContributeRegistrationFragment.RegistrationFragmentSubcomponent
        create(RegistrationFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new RegistrationFragmentSubcomponentImpl(arg0);
    }
  }

  private final class StartVerificationFragmentSubcomponentFactory
      implements AuthFragmentsModule_ContributeStartVerificationFragment
          .StartVerificationFragmentSubcomponent
          .Factory {
    @Override
    public AuthFragmentsModule_ContributeStartVerificationFragment.StartVerificationFragmentSubcomponent
        create(StartVerificationFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new StartVerificationFragmentSubcomponentImpl(arg0);
    }
  }

  private final class ConfigureProfileFragmentSubcomponentFactory
      implements AuthFragmentsModule_ContributeConfigureProfileFragment
          .ConfigureProfileFragmentSubcomponent
          .Factory {
    @Override
    public AuthFragmentsModule_ContributeConfigureProfileFragment.ConfigureProfileFragmentSubcomponent
        create(ConfigureProfileFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new ConfigureProfileFragmentSubcomponentImpl(arg0);
    }
  }

  private final class MainActivitySubcomponentFactory
      implements SessionActivityModule_ContributeMainActivity.MainActivitySubcomponent.Factory {
    @Override
    public SessionActivityModule_ContributeMainActivity.MainActivitySubcomponent create(
        MainActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return new MainActivitySubcomponentImpl(arg0);
    }
  }

  private final class CreateEntityActivitySubcomponentFactory
      implements SessionActivityModule_ContributeCreateEntityActivity
          .CreateEntityActivitySubcomponent
          .Factory {
    @Override
    public SessionActivityModule_ContributeCreateEntityActivity.CreateEntityActivitySubcomponent
        create(CreateEntityActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return new CreateEntityActivitySubcomponentImpl(arg0);
    }
  }

  private final class ConversationActivitySubcomponentFactory
      implements SessionActivityModule_ContributeChannelActivity.ConversationActivitySubcomponent
          .Factory {
    @Override
    public SessionActivityModule_ContributeChannelActivity.ConversationActivitySubcomponent create(
        ConversationActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return new ConversationActivitySubcomponentImpl(arg0);
    }
  }

  private final class BluetoothDevicesActivitySubcomponentFactory
      implements SessionActivityModule_ContributeBluetoothDevicesActivity
          .BluetoothDevicesActivitySubcomponent
          .Factory {
    @Override
    public SessionActivityModule_ContributeBluetoothDevicesActivity.BluetoothDevicesActivitySubcomponent
        create(BluetoothDevicesActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return new BluetoothDevicesActivitySubcomponentImpl(arg0);
    }
  }

  private final class SettingsActivitySubcomponentFactory
      implements SessionActivityModule_ContributeSettingsActivity.SettingsActivitySubcomponent
          .Factory {
    @Override
    public SessionActivityModule_ContributeSettingsActivity.SettingsActivitySubcomponent create(
        SettingsActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return new SettingsActivitySubcomponentImpl(arg0);
    }
  }

  private final class CreateTeamActivitySubcomponentFactory
      implements SessionActivityModule_ContributeCreateTeamActivity.CreateTeamActivitySubcomponent
          .Factory {
    @Override
    public SessionActivityModule_ContributeCreateTeamActivity.CreateTeamActivitySubcomponent create(
        CreateTeamActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return new CreateTeamActivitySubcomponentImpl(arg0);
    }
  }

  /**
   * Creates the subcomponent for WellaNorService; like the other factories it keeps no state
   * between calls.
   */
  private final class WellaNorServiceSubcomponentFactory
      implements SessionServiceModule_ContributeWellaNorService.WellaNorServiceSubcomponent
          .Factory {
    @Override
    public SessionServiceModule_ContributeWellaNorService.WellaNorServiceSubcomponent create(
        WellaNorService arg0) {
      Preconditions.checkNotNull(arg0);
      return new WellaNorServiceSubcomponentImpl(arg0);
    }
  }

  private final class NavigationDrawerFragmentSubcomponentFactory
      implements
          SessionFragmentModule_ContributeNavigationDrawerFragment
              .NavigationDrawerFragmentSubcomponent
              .Factory {
    @Override
    public SessionFragmentModule_ContributeNavigationDrawerFragment
            .NavigationDrawerFragmentSubcomponent
        create(NavigationDrawerFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new NavigationDrawerFragmentSubcomponentImpl(arg0);
    }
  }

  private final class ConversationsFragmentSubcomponentFactory
      implements SessionFragmentModule_ContributeChannelsFragment.ConversationsFragmentSubcomponent
          .Factory {
    @Override
    public SessionFragmentModule_ContributeChannelsFragment.ConversationsFragmentSubcomponent
        create(ConversationsFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new ConversationsFragmentSubcomponentImpl(arg0);
    }
  }

  private final class MessagesFragmentSubcomponentFactory
      implements SessionFragmentModule_ContributeMessagesFragment.MessagesFragmentSubcomponent
          .Factory {
    @Override
    public SessionFragmentModule_ContributeMessagesFragment.MessagesFragmentSubcomponent create(
        MessagesFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new MessagesFragmentSubcomponentImpl(arg0);
    }
  }

  private final class ConversationListFragmentSubcomponentFactory
      implements
          SessionFragmentModule_ContributeChannelListFragment.ConversationListFragmentSubcomponent
              .Factory {
    @Override
    public SessionFragmentModule_ContributeChannelListFragment.ConversationListFragmentSubcomponent
        create(ConversationListFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new ConversationListFragmentSubcomponentImpl(arg0);
    }
  }

  private final class AlertSettingsFragmentSubcomponentFactory
      implements
          SessionFragmentModule_ContributeAlertSettingsFragment.AlertSettingsFragmentSubcomponent
              .Factory {
    @Override
    public SessionFragmentModule_ContributeAlertSettingsFragment.AlertSettingsFragmentSubcomponent
        create(AlertSettingsFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new AlertSettingsFragmentSubcomponentImpl(arg0);
    }
  }

  private final class ControlSettingsFragmentSubcomponentFactory
      implements
          SessionFragmentModule_ContributeControlSettingsFragment
              .ControlSettingsFragmentSubcomponent
              .Factory {
    @Override
    public SessionFragmentModule_ContributeControlSettingsFragment.ControlSettingsFragmentSubcomponent
        create(ControlSettingsFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new ControlSettingsFragmentSubcomponentImpl(arg0);
    }
  }

  private final class LocationSettingsFragmentSubcomponentFactory
      implements
          SessionFragmentModule_ContributeLocationSettingsFragment
              .LocationSettingsFragmentSubcomponent
              .Factory {
    @Override
    public SessionFragmentModule_ContributeLocationSettingsFragment.LocationSettingsFragmentSubcomponent
        create(LocationSettingsFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new LocationSettingsFragmentSubcomponentImpl(arg0);
    }
  }

  private final class BackgroundAudioSettingFragmentSubcomponentFactory
      implements
          SessionFragmentModule_ContributeBackgroundAudioSettingFragment
              .BackgroundAudioSettingFragmentSubcomponent
              .Factory {
    @Override
    public SessionFragmentModule_ContributeBackgroundAudioSettingFragment.BackgroundAudioSettingFragmentSubcomponent
        create(BackgroundAudioSettingFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new BackgroundAudioSettingFragmentSubcomponentImpl(arg0);
    }
  }

  private final class MuteSpeakerSettingFragmentSubcomponentFactory
      implements
          SessionFragmentModule_ContributeMuteSpeakerSettingFragment
              .MuteSpeakerSettingFragmentSubcomponent
              .Factory {
    @Override
    public SessionFragmentModule_ContributeMuteSpeakerSettingFragment.MuteSpeakerSettingFragmentSubcomponent
        create(MuteSpeakerSettingFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new MuteSpeakerSettingFragmentSubcomponentImpl(arg0);
    }
  }

  private final class LocationSharingSettingFragmentSubcomponentFactory
      implements
          SessionFragmentModule_ContributeLocationSharingSettingFragment
              .LocationSharingSettingFragmentSubcomponent
              .Factory {
    @Override
    public SessionFragmentModule_ContributeLocationSharingSettingFragment.LocationSharingSettingFragmentSubcomponent
        create(LocationSharingSettingFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new LocationSharingSettingFragmentSubcomponentImpl(arg0);
    }
  }

  private final class PushToTalkSettingFragmentSubcomponentFactory
      implements
          SessionFragmentModule_ContributePushToTalkSettingFragment
              .PushToTalkSettingFragmentSubcomponent
              .Factory {
    @Override
    public SessionFragmentModule_ContributePushToTalkSettingFragment.PushToTalkSettingFragmentSubcomponent
        create(PushToTalkSettingFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new PushToTalkSettingFragmentSubcomponentImpl(arg0);
    }
  }

  private final class AutoPlaySettingFragmentSubcomponentFactory
      implements
          SessionFragmentModule_ContributeAutoPlaySettingFragment
              .AutoPlaySettingFragmentSubcomponent
              .Factory {
    @Override
    public SessionFragmentModule_ContributeAutoPlaySettingFragment.AutoPlaySettingFragmentSubcomponent
        create(AutoPlaySettingFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new AutoPlaySettingFragmentSubcomponentImpl(arg0);
    }
  }

  private final class HeadsetControlSettingFragmentSubcomponentFactory
      implements
          SessionFragmentModule_ContributeHeadsetControlSettingFragment
              .HeadsetControlSettingFragmentSubcomponent
              .Factory {
    @Override
    public SessionFragmentModule_ContributeHeadsetControlSettingFragment.HeadsetControlSettingFragmentSubcomponent
        create(HeadsetControlSettingFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new HeadsetControlSettingFragmentSubcomponentImpl(arg0);
    }
  }

  private final class NotificationVolumeSettingFragmentSubcomponentFactory
      implements
          SessionFragmentModule_ContributeNotificationVolumeSettingFragment
              .NotificationVolumeSettingFragmentSubcomponent
              .Factory {
    @Override
    public SessionFragmentModule_ContributeNotificationVolumeSettingFragment.NotificationVolumeSettingFragmentSubcomponent
        create(NotificationVolumeSettingFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new NotificationVolumeSettingFragmentSubcomponentImpl(arg0);
    }
  }

  private final class MessageBarFragmentSubcomponentFactory
      implements SessionFragmentModule_ContributeMessageBarFragmetn.MessageBarFragmentSubcomponent
          .Factory {
    @Override
    public SessionFragmentModule_ContributeMessageBarFragmetn.MessageBarFragmentSubcomponent create(
        MessageBarFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new MessageBarFragmentSubcomponentImpl(arg0);
    }
  }

  private final class TeamListFragmentSubcomponentFactory
      implements SessionFragmentModule_ContributeTeamListFragment.TeamListFragmentSubcomponent
          .Factory {
    @Override
    public SessionFragmentModule_ContributeTeamListFragment.TeamListFragmentSubcomponent create(
        TeamListFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new TeamListFragmentSubcomponentImpl(arg0);
    }
  }

  private final class MediaButtonReceiverSubcomponentFactory
      implements SessionReceiverModule_ContributeMediaButtonReceiver.MediaButtonReceiverSubcomponent
          .Factory {
    @Override
    public SessionReceiverModule_ContributeMediaButtonReceiver.MediaButtonReceiverSubcomponent
        create(MediaButtonReceiver arg0) {
      Preconditions.checkNotNull(arg0);
      return new MediaButtonReceiverSubcomponentImpl(arg0);
    }
  }

  private final class PushToTalkReceiverSubcomponentFactory
      implements SessionReceiverModule_ContributePushToTalkReceiver.PushToTalkReceiverSubcomponent
          .Factory {
    @Override
    public SessionReceiverModule_ContributePushToTalkReceiver.PushToTalkReceiverSubcomponent create(
        PushToTalkReceiver arg0) {
      Preconditions.checkNotNull(arg0);
      return new PushToTalkReceiverSubcomponentImpl(arg0);
    }
  }

  private final class NotificationReceiverSubcomponentFactory
      implements
          SessionReceiverModule_ContributeNotificationReceiver.NotificationReceiverSubcomponent
              .Factory {
    @Override
    public SessionReceiverModule_ContributeNotificationReceiver.NotificationReceiverSubcomponent
        create(NotificationReceiver arg0) {
      Preconditions.checkNotNull(arg0);
      return new NotificationReceiverSubcomponentImpl(arg0);
    }
  }

  private final class HeadsetReceiverSubcomponentFactory
      implements SessionReceiverModule_ContributeHeadsetReceiver.HeadsetReceiverSubcomponent
          .Factory {
    @Override
    public SessionReceiverModule_ContributeHeadsetReceiver.HeadsetReceiverSubcomponent create(
        HeadsetReceiver arg0) {
      Preconditions.checkNotNull(arg0);
      return new HeadsetReceiverSubcomponentImpl(arg0);
    }
  }

  private final class SonimButtonReceiverSubcomponentFactory
      implements SessionReceiverModule_ContributeSonimButtonReceiver.SonimButtonReceiverSubcomponent
          .Factory {
    @Override
    public SessionReceiverModule_ContributeSonimButtonReceiver.SonimButtonReceiverSubcomponent
        create(SonimButtonReceiver arg0) {
      Preconditions.checkNotNull(arg0);
      return new SonimButtonReceiverSubcomponentImpl(arg0);
    }
  }

  /**
   * Subcomponents are non-static inner classes. They hold no providers of their own and read the
   * outer component's fields, so scoped objects are shared across all of them.
   */
  private final class InitializationFragmentSubcomponentImpl
      implements AuthFragmentsModule_ContributeInitializationFragment
          .InitializationFragmentSubcomponent {
    /**
     * The fragment passed to the factory is not stored; inject receives it again.
     */
    private InitializationFragmentSubcomponentImpl(InitializationFragment arg0) {}

    /**
     * Injects three fields: the shared ViewModelFactory, the client and the version manager.
     */
    private InitializationFragment injectInitializationFragment(InitializationFragment instance) {
      InitializationFragment_MembersInjector.injectFactory(
          instance, viewModelFactoryProvider.get());
      // Reads the client field directly rather than clientProvider; both hold the builder's
      // client.
      InitializationFragment_MembersInjector.injectClient(instance, client);
      // On a fresh component, this get() builds the version manager and, through it, the
      // VersionApi chain.
      InitializationFragment_MembersInjector.injectVersionManager(
          instance, provideVersionManagerProvider.get());
      return instance;
    }

    /**
     * Called by the dispatching injector right after create; the returned instance is discarded.
     */
    @Override
    public void inject(InitializationFragment arg0) {
      injectInitializationFragment(arg0);
    }
  }

  private final class EmailVerificationFragmentSubcomponentImpl
      implements AuthFragmentsModule_ContributeEmailVerificationFragment
          .EmailVerificationFragmentSubcomponent {
    private EmailVerificationFragmentSubcomponentImpl(EmailVerificationFragment arg0) {}

    private EmailVerificationFragment injectEmailVerificationFragment(
        EmailVerificationFragment instance) {
      // Only the shared ViewModelFactory is injected; the inputs of this fragment's view model sit
      // behind the map in that factory.
      EmailVerificationFragment_MembersInjector.injectFactory(
          instance, viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(EmailVerificationFragment arg0) {
      injectEmailVerificationFragment(arg0);
    }
  }

  private final class ResetPasswordFragmentSubcomponentImpl
      implements AuthFragmentsModule_ContributeResetPasswordFragment
          .ResetPasswordFragmentSubcomponent {
    private ResetPasswordFragmentSubcomponentImpl(ResetPasswordFragment arg0) {}

    private ResetPasswordFragment injectResetPasswordFragment(ResetPasswordFragment instance) {
      ResetPasswordFragment_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(ResetPasswordFragment arg0) {
      injectResetPasswordFragment(arg0);
    }
  }

  private final class PhoneInvitationFragmentSubcomponentImpl
      implements AuthFragmentsModule_ContributePhoneInvitationFragment
          .PhoneInvitationFragmentSubcomponent {
    private PhoneInvitationFragmentSubcomponentImpl(PhoneInvitationFragment arg0) {}

    private PhoneInvitationFragment injectPhoneInvitationFragment(PhoneInvitationFragment instance) {
      PhoneInvitationFragment_MembersInjector.injectFactory(
          instance, viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(PhoneInvitationFragment arg0) {
      injectPhoneInvitationFragment(arg0);
    }
  }

  private final class EmailInvitationFragmentSubcomponentImpl
      implements AuthFragmentsModule_ContributeEmailInvitationFragment
          .EmailInvitationFragmentSubcomponent {
    private EmailInvitationFragmentSubcomponentImpl(EmailInvitationFragment arg0) {}

    private EmailInvitationFragment injectEmailInvitationFragment(EmailInvitationFragment instance) {
      EmailInvitationFragment_MembersInjector.injectFactory(
          instance, viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(EmailInvitationFragment arg0) {
      injectEmailInvitationFragment(arg0);
    }
  }

  private final class ContactInvitationFragmentSubcomponentImpl
      implements AuthFragmentsModule_ContributeContactInvitationFragment
          .ContactInvitationFragmentSubcomponent {
    private ContactInvitationFragmentSubcomponentImpl(ContactInvitationFragment arg0) {}

    private ContactInvitationFragment injectContactInvitationFragment(
        ContactInvitationFragment instance) {
      ContactInvitationFragment_MembersInjector.injectFactory(
          instance, viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(ContactInvitationFragment arg0) {
      injectContactInvitationFragment(arg0);
    }
  }

  private final class PhoneVerificationFragmentSubcomponentImpl
      implements AuthFragmentsModule_ContributePhoneVerificationFragment
          .PhoneVerificationFragmentSubcomponent {
    private PhoneVerificationFragmentSubcomponentImpl(PhoneVerificationFragment arg0) {}

    private PhoneVerificationFragment injectPhoneVerificationFragment(
        PhoneVerificationFragment instance) {
      PhoneVerificationFragment_MembersInjector.injectFactory(
          instance, viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(PhoneVerificationFragment arg0) {
      injectPhoneVerificationFragment(arg0);
    }
  }

  private final class RegistrationFragmentSubcomponentImpl
      implements AuthFragmentsModule_ContributeRegistrationFragment.RegistrationFragmentSubcomponent {
    private RegistrationFragmentSubcomponentImpl(RegistrationFragment arg0) {}

    private RegistrationFragment injectRegistrationFragment(RegistrationFragment instance) {
      RegistrationFragment_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(RegistrationFragment arg0) {
      injectRegistrationFragment(arg0);
    }
  }

  private final class StartVerificationFragmentSubcomponentImpl
      implements AuthFragmentsModule_ContributeStartVerificationFragment
          .StartVerificationFragmentSubcomponent {
    private StartVerificationFragmentSubcomponentImpl(StartVerificationFragment arg0) {}

    private StartVerificationFragment injectStartVerificationFragment(
        StartVerificationFragment instance) {
      StartVerificationFragment_MembersInjector.injectFactory(
          instance, viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(StartVerificationFragment arg0) {
      injectStartVerificationFragment(arg0);
    }
  }

  private final class ConfigureProfileFragmentSubcomponentImpl
      implements AuthFragmentsModule_ContributeConfigureProfileFragment
          .ConfigureProfileFragmentSubcomponent {
    private ConfigureProfileFragmentSubcomponentImpl(ConfigureProfileFragment arg0) {}

    private ConfigureProfileFragment injectConfigureProfileFragment(
        ConfigureProfileFragment instance) {
      ConfigureProfileFragment_MembersInjector.injectFactory(
          instance, viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(ConfigureProfileFragment arg0) {
      injectConfigureProfileFragment(arg0);
    }
  }

  /**
   * MainActivity receives only the BaseActivity members, the recorder and settings, and no
   * ViewModelFactory.
   */
  private final class MainActivitySubcomponentImpl
      implements SessionActivityModule_ContributeMainActivity.MainActivitySubcomponent {
    private MainActivitySubcomponentImpl(MainActivity arg0) {}

    private MainActivity injectMainActivity(MainActivity instance) {
      // BaseActivity_MembersInjector writes fields declared on the shared base class, so each
      // activity injected through it must run these two calls.
      BaseActivity_MembersInjector.injectMRecorderManager(
          instance, provideRecorderManagerProvider.get());
      BaseActivity_MembersInjector.injectMSettings(instance, provideSettingsManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(MainActivity arg0) {
      injectMainActivity(arg0);
    }
  }

  private final class CreateEntityActivitySubcomponentImpl
      implements SessionActivityModule_ContributeCreateEntityActivity
          .CreateEntityActivitySubcomponent {
    private CreateEntityActivitySubcomponentImpl(CreateEntityActivity arg0) {}

    private CreateEntityActivity injectCreateEntityActivity(CreateEntityActivity instance) {
      // The base members come first, then CreateEntityActivity's own factory field.
      BaseActivity_MembersInjector.injectMRecorderManager(
          instance, provideRecorderManagerProvider.get());
      BaseActivity_MembersInjector.injectMSettings(instance, provideSettingsManagerProvider.get());
      CreateEntityActivity_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(CreateEntityActivity arg0) {
      injectCreateEntityActivity(arg0);
    }
  }

  private final class ConversationActivitySubcomponentImpl
      implements SessionActivityModule_ContributeChannelActivity.ConversationActivitySubcomponent {
    private ConversationActivitySubcomponentImpl(ConversationActivity arg0) {}

    private ConversationActivity injectConversationActivity(ConversationActivity instance) {
      BaseActivity_MembersInjector.injectMRecorderManager(
          instance, provideRecorderManagerProvider.get());
      BaseActivity_MembersInjector.injectMSettings(instance, provideSettingsManagerProvider.get());
      // ConversationActivity's own recorder field receives the same scoped RecorderManager that
      // the base class field has just received.
      ConversationActivity_MembersInjector.injectMRecorderManager(
          instance, provideRecorderManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(ConversationActivity arg0) {
      injectConversationActivity(arg0);
    }
  }

  private final class BluetoothDevicesActivitySubcomponentImpl
      implements SessionActivityModule_ContributeBluetoothDevicesActivity
          .BluetoothDevicesActivitySubcomponent {
    private BluetoothDevicesActivitySubcomponentImpl(BluetoothDevicesActivity arg0) {}

    private BluetoothDevicesActivity injectBluetoothDevicesActivity(BluetoothDevicesActivity instance) {
      // BluetoothDevicesActivity gets only the ViewModelFactory, not the BaseActivity members.
      BluetoothDevicesActivity_MembersInjector.injectFactory(
          instance, viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(BluetoothDevicesActivity arg0) {
      injectBluetoothDevicesActivity(arg0);
    }
  }

  private final class SettingsActivitySubcomponentImpl
      implements SessionActivityModule_ContributeSettingsActivity.SettingsActivitySubcomponent {
    private SettingsActivitySubcomponentImpl(SettingsActivity arg0) {}

    private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
      // SettingsActivity gets only the SettingsManager, through its own injector.
      SettingsActivity_MembersInjector.injectSettings(instance, provideSettingsManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(SettingsActivity arg0) {
      injectSettingsActivity(arg0);
    }
  }

  private final class CreateTeamActivitySubcomponentImpl
      implements SessionActivityModule_ContributeCreateTeamActivity.CreateTeamActivitySubcomponent {
    private CreateTeamActivitySubcomponentImpl(CreateTeamActivity arg0) {}

    private CreateTeamActivity injectCreateTeamActivity(CreateTeamActivity instance) {
      // CreateTeamActivity gets only the factory; its view model's repository and validator come
      // through the map.
      CreateTeamActivity_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(CreateTeamActivity arg0) {
      injectCreateTeamActivity(arg0);
    }
  }

  /**
   * Subcomponent for WellaNorService. The service is the widest consumer in the component.
   */
  private final class WellaNorServiceSubcomponentImpl
      implements SessionServiceModule_ContributeWellaNorService.WellaNorServiceSubcomponent {
    /**
     * As in the other subcomponents, the service argument is not kept.
     */
    private WellaNorServiceSubcomponentImpl(WellaNorService arg0) {}

    /**
     * Thirteen fields, each from a scoped provider, so the service holds the same managers as the
     * fragments and receivers. On a fresh component these calls also build whatever the managers
     * depend on. For example, the SCO manager get() builds SettingsManager and SoundManager if
     * nothing has requested them yet.
     */
    private WellaNorService injectWellaNorService(WellaNorService instance) {
      WellaNorService_MembersInjector.injectMUserRepository(
          instance, provideUserRepositoryProvider.get());
      WellaNorService_MembersInjector.injectMBluetoothManager(
          instance, provideBluetoothManagerProvider.get());
      WellaNorService_MembersInjector.injectMBluetoothSCOManager(
          instance, provideBluetoothSCOManagerProvider.get());
      // provideBluetoothLEManagerProvider yields the BleController; the SCO manager it needs is
      // already cached from the line above.
      WellaNorService_MembersInjector.injectMBleController(
          instance, provideBluetoothLEManagerProvider.get());
      // The same scanner instance the BleController was built with.
      WellaNorService_MembersInjector.injectMBleScanner(instance, provieBleScannerProvider.get());
      WellaNorService_MembersInjector.injectMSoundManager(
          instance, provideSoundManagerProvider.get());
      WellaNorService_MembersInjector.injectMSettingsManager(
          instance, provideSettingsManagerProvider.get());
      WellaNorService_MembersInjector.injectMRecorderManager(
          instance, provideRecorderManagerProvider.get());
      WellaNorService_MembersInjector.injectMConversationStatusController(
          instance, provideConversationStatusControllerProvider.get());
      WellaNorService_MembersInjector.injectMPreferences(
          instance, provideSharedPreferencesProvider.get());
      // The same VersionSupportManager that InitializationFragment receives.
      WellaNorService_MembersInjector.injectMSupportManager(
          instance, provideVersionManagerProvider.get());
      WellaNorService_MembersInjector.injectMTeamRepository(
          instance, provideTeamRepositoryProvider.get());
      // AppNotificationManager is built here if neither ConversationListFragment nor
      // NotificationReceiver has asked for it earlier.
      WellaNorService_MembersInjector.injectMNotificationManager(
          instance, appNotificationManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(WellaNorService arg0) {
      injectWellaNorService(arg0);
    }
  }

  private final class NavigationDrawerFragmentSubcomponentImpl
      implements
          SessionFragmentModule_ContributeNavigationDrawerFragment
              .NavigationDrawerFragmentSubcomponent {
    private NavigationDrawerFragmentSubcomponentImpl(NavigationDrawerFragment arg0) {}

    private NavigationDrawerFragment injectNavigationDrawerFragment(
        NavigationDrawerFragment instance) {
      // Only the ViewModelFactory; the drawer's view model reaches the shared TeamRepository
      // through the map.
      NavigationDrawerFragment_MembersInjector.injectMViewModelFactory(
          instance, viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(NavigationDrawerFragment arg0) {
      injectNavigationDrawerFragment(arg0);
    }
  }

  private final class ConversationsFragmentSubcomponentImpl
      implements SessionFragmentModule_ContributeChannelsFragment.ConversationsFragmentSubcomponent {
    private ConversationsFragmentSubcomponentImpl(ConversationsFragment arg0) {}

    private ConversationsFragment injectConversationsFragment(ConversationsFragment instance) {
      // The factory plus three managers; the sound and network managers are the scoped ones that
      // MessagesFragment also receives.
      ConversationsFragment_MembersInjector.injectMFactory(instance, viewModelFactoryProvider.get());
      ConversationsFragment_MembersInjector.injectMSoundManager(
          instance, provideSoundManagerProvider.get());
      ConversationsFragment_MembersInjector.injectMSettings(
          instance, provideSettingsManagerProvider.get());
      ConversationsFragment_MembersInjector.injectMNetworkManager(
          instance, provideNetworkManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(ConversationsFragment arg0) {
      injectConversationsFragment(arg0);
    }
  }

  private final class MessagesFragmentSubcomponentImpl
      implements SessionFragmentModule_ContributeMessagesFragment.MessagesFragmentSubcomponent {
    private MessagesFragmentSubcomponentImpl(MessagesFragment arg0) {}

    private MessagesFragment injectMessagesFragment(MessagesFragment instance) {
      // MessagesFragment takes no ViewModelFactory, only the sound, network and recorder managers.
      MessagesFragment_MembersInjector.injectMSoundManager(
          instance, provideSoundManagerProvider.get());
      MessagesFragment_MembersInjector.injectMNetworkManager(
          instance, provideNetworkManagerProvider.get());
      MessagesFragment_MembersInjector.injectMRecorder(instance, provideRecorderManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(MessagesFragment arg0) {
      injectMessagesFragment(arg0);
    }
  }

  private final class ConversationListFragmentSubcomponentImpl
      implements
          SessionFragmentModule_ContributeChannelListFragment.ConversationListFragmentSubcomponent {
    private ConversationListFragmentSubcomponentImpl(ConversationListFragment arg0) {}

    /**
     * Injects the factory, the shared recorder and the shared AppNotificationManager. The
     * notification manager is the one WellaNorService and NotificationReceiver also hold.
     */
    private ConversationListFragment injectConversationListFragment(
        ConversationListFragment instance) {
      ConversationListFragment_MembersInjector.injectMFactory(
          instance, viewModelFactoryProvider.get());
      ConversationListFragment_MembersInjector.injectMRecorderManager(
          instance, provideRecorderManagerProvider.get());
      ConversationListFragment_MembersInjector.injectMNotificationManager(
          instance, appNotificationManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(ConversationListFragment arg0) {
      injectConversationListFragment(arg0);
    }
  }

  private final class AlertSettingsFragmentSubcomponentImpl
      implements
          SessionFragmentModule_ContributeAlertSettingsFragment.AlertSettingsFragmentSubcomponent {
    private AlertSettingsFragmentSubcomponentImpl(AlertSettingsFragment arg0) {}

    private AlertSettingsFragment injectAlertSettingsFragment(AlertSettingsFragment instance) {
      // AlertSettingsFragment gets only the SettingsManager.
      AlertSettingsFragment_MembersInjector.injectSettingsManager(
          instance, provideSettingsManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(AlertSettingsFragment arg0) {
      injectAlertSettingsFragment(arg0);
    }
  }

  private final class ControlSettingsFragmentSubcomponentImpl
      implements
          SessionFragmentModule_ContributeControlSettingsFragment.ControlSettingsFragmentSubcomponent {
    private ControlSettingsFragmentSubcomponentImpl(ControlSettingsFragment arg0) {}

    private ControlSettingsFragment injectControlSettingsFragment(ControlSettingsFragment instance) {
      // Settings come first, then the BleController from the next provider.
      ControlSettingsFragment_MembersInjector.injectSettingsManager(
          instance, provideSettingsManagerProvider.get());
      ControlSettingsFragment_MembersInjector.injectBluetoothManager(
          instance, provideBluetoothLEManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(ControlSettingsFragment arg0) {
      injectControlSettingsFragment(arg0);
    }
  }

  private final class LocationSettingsFragmentSubcomponentImpl
      implements
          SessionFragmentModule_ContributeLocationSettingsFragment
              .LocationSettingsFragmentSubcomponent {
    private LocationSettingsFragmentSubcomponentImpl(LocationSettingsFragment arg0) {}

    private LocationSettingsFragment injectLocationSettingsFragment(
        LocationSettingsFragment instance) {
      // LocationSettingsFragment gets only the SettingsManager.
      LocationSettingsFragment_MembersInjector.injectSettingsManager(
          instance, provideSettingsManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(LocationSettingsFragment arg0) {
      injectLocationSettingsFragment(arg0);
    }
  }

  private final class BackgroundAudioSettingFragmentSubcomponentImpl
      implements
          SessionFragmentModule_ContributeBackgroundAudioSettingFragment
              .BackgroundAudioSettingFragmentSubcomponent {
    private BackgroundAudioSettingFragmentSubcomponentImpl(BackgroundAudioSettingFragment arg0) {}

    private BackgroundAudioSettingFragment injectBackgroundAudioSettingFragment(
        BackgroundAudioSettingFragment instance) {
      // The six toggle fragments, from BackgroundAudio through HeadsetControl, are injected
      // through ToggleSettingFragment_MembersInjector, which sets one manager field on each of
      // them.
      ToggleSettingFragment_MembersInjector.injectManager(
          instance, provideSettingsManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(BackgroundAudioSettingFragment arg0) {
      injectBackgroundAudioSettingFragment(arg0);
    }
  }

  private final class MuteSpeakerSettingFragmentSubcomponentImpl
      implements
          SessionFragmentModule_ContributeMuteSpeakerSettingFragment
              .MuteSpeakerSettingFragmentSubcomponent {
    private MuteSpeakerSettingFragmentSubcomponentImpl(MuteSpeakerSettingFragment arg0) {}

    private MuteSpeakerSettingFragment injectMuteSpeakerSettingFragment(
        MuteSpeakerSettingFragment instance) {
      // Same single SettingsManager injection as BackgroundAudioSettingFragment.
      ToggleSettingFragment_MembersInjector.injectManager(
          instance, provideSettingsManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(MuteSpeakerSettingFragment arg0) {
      injectMuteSpeakerSettingFragment(arg0);
    }
  }

  private final class LocationSharingSettingFragmentSubcomponentImpl
      implements
          SessionFragmentModule_ContributeLocationSharingSettingFragment
              .LocationSharingSettingFragmentSubcomponent {
    private LocationSharingSettingFragmentSubcomponentImpl(LocationSharingSettingFragment arg0) {}

    private LocationSharingSettingFragment injectLocationSharingSettingFragment(
        LocationSharingSettingFragment instance) {
      ToggleSettingFragment_MembersInjector.injectManager(
          instance, provideSettingsManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(LocationSharingSettingFragment arg0) {
      injectLocationSharingSettingFragment(arg0);
    }
  }

  private final class PushToTalkSettingFragmentSubcomponentImpl
      implements
          SessionFragmentModule_ContributePushToTalkSettingFragment
              .PushToTalkSettingFragmentSubcomponent {
    private PushToTalkSettingFragmentSubcomponentImpl(PushToTalkSettingFragment arg0) {}

    private PushToTalkSettingFragment injectPushToTalkSettingFragment(
        PushToTalkSettingFragment instance) {
      // Push-to-talk setting uses the toggle injector too, with the same SettingsManager the touch
      // listeners read.
      ToggleSettingFragment_MembersInjector.injectManager(
          instance, provideSettingsManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(PushToTalkSettingFragment arg0) {
      injectPushToTalkSettingFragment(arg0);
    }
  }

  private final class AutoPlaySettingFragmentSubcomponentImpl
      implements
          SessionFragmentModule_ContributeAutoPlaySettingFragment
              .AutoPlaySettingFragmentSubcomponent {
    private AutoPlaySettingFragmentSubcomponentImpl(AutoPlaySettingFragment arg0) {}

    private AutoPlaySettingFragment injectAutoPlaySettingFragment(AutoPlaySettingFragment instance) {
      ToggleSettingFragment_MembersInjector.injectManager(
          instance, provideSettingsManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(AutoPlaySettingFragment arg0) {
      injectAutoPlaySettingFragment(arg0);
    }
  }

  private final class HeadsetControlSettingFragmentSubcomponentImpl
      implements
          SessionFragmentModule_ContributeHeadsetControlSettingFragment
              .HeadsetControlSettingFragmentSubcomponent {
    private HeadsetControlSettingFragmentSubcomponentImpl(HeadsetControlSettingFragment arg0) {}

    private HeadsetControlSettingFragment injectHeadsetControlSettingFragment(
        HeadsetControlSettingFragment instance) {
      // Same toggle injector and the same scoped SettingsManager.
      ToggleSettingFragment_MembersInjector.injectManager(
          instance, provideSettingsManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(HeadsetControlSettingFragment arg0) {
      injectHeadsetControlSettingFragment(arg0);
    }
  }

  private final class NotificationVolumeSettingFragmentSubcomponentImpl
      implements
          SessionFragmentModule_ContributeNotificationVolumeSettingFragment
              .NotificationVolumeSettingFragmentSubcomponent {
    private NotificationVolumeSettingFragmentSubcomponentImpl(NotificationVolumeSettingFragment arg0) {}

    private NotificationVolumeSettingFragment injectNotificationVolumeSettingFragment(
        NotificationVolumeSettingFragment instance) {
      // NotificationVolumeSettingFragment is the one individual setting that does not go through
      // the toggle injector; it has its own settings field.
      NotificationVolumeSettingFragment_MembersInjector.injectSettings(
          instance, provideSettingsManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(NotificationVolumeSettingFragment arg0) {
      injectNotificationVolumeSettingFragment(arg0);
    }
  }

  private final class MessageBarFragmentSubcomponentImpl
      implements SessionFragmentModule_ContributeMessageBarFragmetn.MessageBarFragmentSubcomponent {
    private MessageBarFragmentSubcomponentImpl(MessageBarFragment arg0) {}

    private MessageBarFragment injectMessageBarFragment(MessageBarFragment instance) {
      // MessageBarFragment gets only the factory; MessageBarViewModel in the map brings the
      // settings and recorder.
      MessageBarFragment_MembersInjector.injectMFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(MessageBarFragment arg0) {
      injectMessageBarFragment(arg0);
    }
  }

  private final class TeamListFragmentSubcomponentImpl
      implements SessionFragmentModule_ContributeTeamListFragment.TeamListFragmentSubcomponent {
    private TeamListFragmentSubcomponentImpl(TeamListFragment arg0) {}

    private TeamListFragment injectTeamListFragment(TeamListFragment instance) {
      // TeamListFragment gets only the factory; its TeamListViewModel comes from the map.
      TeamListFragment_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(TeamListFragment arg0) {
      injectTeamListFragment(arg0);
    }
  }

  private final class MediaButtonReceiverSubcomponentImpl
      implements
          SessionReceiverModule_ContributeMediaButtonReceiver.MediaButtonReceiverSubcomponent {
    private MediaButtonReceiverSubcomponentImpl(MediaButtonReceiver arg0) {}

    private MediaButtonReceiver injectMediaButtonReceiver(MediaButtonReceiver instance) {
      // MediaButtonReceiver holds just the media button dispatcher, the only reader of that
      // provider.
      MediaButtonReceiver_MembersInjector.injectMMediaButtonDispatcher(
          instance, provideMediaButtonDispatcherProvider.get());
      return instance;
    }

    @Override
    public void inject(MediaButtonReceiver arg0) {
      injectMediaButtonReceiver(arg0);
    }
  }

  private final class PushToTalkReceiverSubcomponentImpl
      implements SessionReceiverModule_ContributePushToTalkReceiver.PushToTalkReceiverSubcomponent {
    private PushToTalkReceiverSubcomponentImpl(PushToTalkReceiver arg0) {}

    private PushToTalkReceiver injectPushToTalkReceiver(PushToTalkReceiver instance) {
      // PushToTalkReceiver gets the BleController, SCO manager, sound manager and recorder
      // manager, the same instances WellaNorService holds.
      PushToTalkReceiver_MembersInjector.injectBleManager(
          instance, provideBluetoothLEManagerProvider.get());
      PushToTalkReceiver_MembersInjector.injectScoManager(
          instance, provideBluetoothSCOManagerProvider.get());
      PushToTalkReceiver_MembersInjector.injectSoundManager(
          instance, provideSoundManagerProvider.get());
      PushToTalkReceiver_MembersInjector.injectRecorderManager(
          instance, provideRecorderManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(PushToTalkReceiver arg0) {
      injectPushToTalkReceiver(arg0);
    }
  }

  private final class NotificationReceiverSubcomponentImpl
      implements
          SessionReceiverModule_ContributeNotificationReceiver.NotificationReceiverSubcomponent {
    private NotificationReceiverSubcomponentImpl(NotificationReceiver arg0) {}

    private NotificationReceiver injectNotificationReceiver(NotificationReceiver instance) {
      // Settings plus the shared AppNotificationManager.
      NotificationReceiver_MembersInjector.injectSettings(
          instance, provideSettingsManagerProvider.get());
      NotificationReceiver_MembersInjector.injectNotificationManager(
          instance, appNotificationManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(NotificationReceiver arg0) {
      injectNotificationReceiver(arg0);
    }
  }

  private final class HeadsetReceiverSubcomponentImpl
      implements SessionReceiverModule_ContributeHeadsetReceiver.HeadsetReceiverSubcomponent {
    private HeadsetReceiverSubcomponentImpl(HeadsetReceiver arg0) {}

    private HeadsetReceiver injectHeadsetReceiver(HeadsetReceiver instance) {
      // HeadsetReceiver needs only the SoundManager.
      HeadsetReceiver_MembersInjector.injectMSoundManager(
          instance, provideSoundManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(HeadsetReceiver arg0) {
      injectHeadsetReceiver(arg0);
    }
  }

  private final class SonimButtonReceiverSubcomponentImpl
      implements SessionReceiverModule_ContributeSonimButtonReceiver.SonimButtonReceiverSubcomponent {
    private SonimButtonReceiverSubcomponentImpl(SonimButtonReceiver arg0) {}

    private SonimButtonReceiver injectSonimButtonReceiver(SonimButtonReceiver instance) {
      // The dispatcher comes from a scoped provider, so every SonimButtonReceiver instance
      // forwards to the same SonimButtonDispatcher.
      SonimButtonReceiver_MembersInjector.injectDispatcher(
          instance, provideSonimButtonDispatcherProvider.get());
      return instance;
    }

    @Override
    public void inject(SonimButtonReceiver arg0) {
      injectSonimButtonReceiver(arg0);
    }
  }
}

/*
 * Supplies a ConversationsFragment with its four injected fields (view-model factory, sound
 * manager, settings and network manager) by reading the four providers captured at construction.
 * injectMembers runs the static setters in a fixed order, factory first, and calls get() on each
 * provider every time it runs. The static setters can also be used alone to place a single value.
 * The fragment's onCreate reads mFactory, so injection has to be done before that point.
 */
package io.wellanor.modulo.fragment.channel;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.NetworkManager;
import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.managers.SoundManager;

import javax.inject.Provider;

public final class ConversationsFragment_MembersInjector implements MembersInjector<ConversationsFragment> {
  private final Provider<ViewModelProvider.Factory> mFactoryProvider;

  private final Provider<SoundManager> mSoundManagerProvider;

  private final Provider<SettingsManager> mSettingsProvider;

  private final Provider<NetworkManager> mNetworkManagerProvider;

  public ConversationsFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> mFactoryProvider,
      Provider<SoundManager> mSoundManagerProvider,
      Provider<SettingsManager> mSettingsProvider,
      Provider<NetworkManager> mNetworkManagerProvider) {
    this.mFactoryProvider = mFactoryProvider;
    this.mSoundManagerProvider = mSoundManagerProvider;
    this.mSettingsProvider = mSettingsProvider;
    this.mNetworkManagerProvider = mNetworkManagerProvider;
  }

  /**
   * Equivalent to the constructor; each call returns a separate injector over the same four
   * providers.
   */
  public static MembersInjector<ConversationsFragment> create(
      Provider<ViewModelProvider.Factory> mFactoryProvider,
      Provider<SoundManager> mSoundManagerProvider,
      Provider<SettingsManager> mSettingsProvider,
      Provider<NetworkManager> mNetworkManagerProvider) {
    return new ConversationsFragment_MembersInjector(
        mFactoryProvider, mSoundManagerProvider, mSettingsProvider, mNetworkManagerProvider);
  }

  /**
   * Values are assigned exactly as the providers return them, with no checks. Whether fragments
   * share instances depends on the providers' own scoping.
   */
  @Override
  public void injectMembers(ConversationsFragment instance) {
    injectMFactory(instance, mFactoryProvider.get());
    injectMSoundManager(instance, mSoundManagerProvider.get());
    injectMSettings(instance, mSettingsProvider.get());
    injectMNetworkManager(instance, mNetworkManagerProvider.get());
  }

  public static void injectMFactory(
      ConversationsFragment instance, ViewModelProvider.Factory mFactory) {
    instance.mFactory = mFactory;
  }

  public static void injectMSoundManager(
      ConversationsFragment instance, SoundManager mSoundManager) {
    instance.mSoundManager = mSoundManager;
  }

  public static void injectMSettings(ConversationsFragment instance, SettingsManager mSettings) {
    instance.mSettings = mSettings;
  }

  public static void injectMNetworkManager(
      ConversationsFragment instance, NetworkManager mNetworkManager) {
    instance.mNetworkManager = mNetworkManager;
  }
}

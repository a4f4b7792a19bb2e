/*
 * Builds a ConversationsViewModel from SharedPreferences, a SettingsManager, a NetworkManager and
 * a RecorderManager. create and the constructor only keep the providers. Every get() resolves all
 * four in parameter order and passes them to newInstance, which constructs a new view model each
 * time.
 */
package io.wellanor.modulo.viewmodel;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import io.wellanor.modulo.managers.NetworkManager;
import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.managers.SettingsManager;

import javax.inject.Provider;

public final class ConversationsViewModel_Factory implements Factory<ConversationsViewModel> {
  /**
   * The SharedPreferences instance arrives through injection rather than a lookup here, so which
   * preferences it reads is decided where this provider is bound.
   */
  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<SettingsManager> settingsProvider;

  private final Provider<NetworkManager> networkProvider;

  private final Provider<RecorderManager> recorderProvider;

  public ConversationsViewModel_Factory(Provider<SharedPreferences> preferencesProvider,
      Provider<SettingsManager> settingsProvider, Provider<NetworkManager> networkProvider,
      Provider<RecorderManager> recorderProvider) {
    this.preferencesProvider = preferencesProvider;
    this.settingsProvider = settingsProvider;
    this.networkProvider = networkProvider;
    this.recorderProvider = recorderProvider;
  }

  @Override
  public ConversationsViewModel get() {
    return newInstance(preferencesProvider.get(), settingsProvider.get(), networkProvider.get(), recorderProvider.get());
  }

  public static ConversationsViewModel_Factory create(
      Provider<SharedPreferences> preferencesProvider, Provider<SettingsManager> settingsProvider,
      Provider<NetworkManager> networkProvider, Provider<RecorderManager> recorderProvider) {
    return new ConversationsViewModel_Factory(preferencesProvider, settingsProvider, networkProvider, recorderProvider);
  }

  /**
   * Builds the view model from instances already constructed, with no provider involved.
   */
  public static ConversationsViewModel newInstance(SharedPreferences preferences,
      SettingsManager settings, NetworkManager network, RecorderManager recorder) {
    return new ConversationsViewModel(preferences, settings, network, recorder);
  }
}

/*
 * Builds a MessageBarViewModel from a SettingsManager and a RecorderManager. Each get() resolves
 * both providers, settings first, and passes them to newInstance, which constructs a new view
 * model. create and the constructor only keep the providers.
 */
package io.wellanor.modulo.viewmodel;

import dagger.internal.Factory;

import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.managers.SettingsManager;

import javax.inject.Provider;

public final class MessageBarViewModel_Factory implements Factory<MessageBarViewModel> {
  /**
   * Both providers are final and assigned once, so the factory itself never changes after
   * construction.
   */
  private final Provider<SettingsManager> settingsProvider;

  private final Provider<RecorderManager> recorderProvider;

  public MessageBarViewModel_Factory(Provider<SettingsManager> settingsProvider,
      Provider<RecorderManager> recorderProvider) {
    this.settingsProvider = settingsProvider;
    this.recorderProvider = recorderProvider;
  }

  @Override
  public MessageBarViewModel get() {
    return newInstance(settingsProvider.get(), recorderProvider.get());
  }

  public static MessageBarViewModel_Factory create(Provider<SettingsManager> settingsProvider,
      Provider<RecorderManager> recorderProvider) {
    return new MessageBarViewModel_Factory(settingsProvider, recorderProvider);
  }

  public static MessageBarViewModel newInstance(SettingsManager settings, RecorderManager recorder) {
    return new MessageBarViewModel(settings, recorder);
  }
}

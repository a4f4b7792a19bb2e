package io.wellanor.modulo.utility.misc;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.SettingsManager;

import javax.inject.Provider;

public final class TTTTouchListener_MembersInjector implements MembersInjector<TTTTouchListener> {
  private final Provider<SettingsManager> mSettingsProvider;

  public TTTTouchListener_MembersInjector(Provider<SettingsManager> mSettingsProvider) {
    this.mSettingsProvider = mSettingsProvider;
  }

  public static MembersInjector<TTTTouchListener> create(
      Provider<SettingsManager> mSettingsProvider) {
    return new TTTTouchListener_MembersInjector(mSettingsProvider);
  }

  @Override
  public void injectMembers(TTTTouchListener instance) {
    injectMSettings(instance, mSettingsProvider.get());
  }

  public static void injectMSettings(TTTTouchListener instance, SettingsManager mSettings) {
    instance.mSettings = mSettings;
  }
}

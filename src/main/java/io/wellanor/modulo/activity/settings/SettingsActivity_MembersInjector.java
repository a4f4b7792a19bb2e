package io.wellanor.modulo.activity.settings;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.SettingsManager;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<SettingsManager> settingsProvider;

  public SettingsActivity_MembersInjector(Provider<SettingsManager> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<SettingsManager> settingsProvider) {
    return new SettingsActivity_MembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectSettings(SettingsActivity instance, SettingsManager settings) {
    instance.settings = settings;
  }
}

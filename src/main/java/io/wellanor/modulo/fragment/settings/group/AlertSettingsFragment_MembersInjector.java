package io.wellanor.modulo.fragment.settings.group;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.SettingsManager;

import javax.inject.Provider;

public final class AlertSettingsFragment_MembersInjector implements MembersInjector<AlertSettingsFragment> {
  private final Provider<SettingsManager> settingsManagerProvider;

  public AlertSettingsFragment_MembersInjector(Provider<SettingsManager> settingsManagerProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
  }

  public static MembersInjector<AlertSettingsFragment> create(
      Provider<SettingsManager> settingsManagerProvider) {
    return new AlertSettingsFragment_MembersInjector(settingsManagerProvider);
  }

  @Override
  public void injectMembers(AlertSettingsFragment instance) {
    injectSettingsManager(instance, settingsManagerProvider.get());
  }

  public static void injectSettingsManager(AlertSettingsFragment instance,
      SettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }
}

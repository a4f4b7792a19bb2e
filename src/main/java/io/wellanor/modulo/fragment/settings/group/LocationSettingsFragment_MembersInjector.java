package io.wellanor.modulo.fragment.settings.group;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.SettingsManager;

import javax.inject.Provider;

public final class LocationSettingsFragment_MembersInjector implements MembersInjector<LocationSettingsFragment> {
  private final Provider<SettingsManager> settingsManagerProvider;

  public LocationSettingsFragment_MembersInjector(
      Provider<SettingsManager> settingsManagerProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
  }

  public static MembersInjector<LocationSettingsFragment> create(
      Provider<SettingsManager> settingsManagerProvider) {
    return new LocationSettingsFragment_MembersInjector(settingsManagerProvider);
  }

  @Override
  public void injectMembers(LocationSettingsFragment instance) {
    injectSettingsManager(instance, settingsManagerProvider.get());
  }

  public static void injectSettingsManager(LocationSettingsFragment instance,
      SettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }
}

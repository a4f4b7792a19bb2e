package io.wellanor.modulo.fragment.settings.individual.base;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.SettingsManager;

import javax.inject.Provider;

public final class ToggleSettingFragment_MembersInjector implements MembersInjector<ToggleSettingFragment> {
  private final Provider<SettingsManager> managerProvider;

  public ToggleSettingFragment_MembersInjector(Provider<SettingsManager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  public static MembersInjector<ToggleSettingFragment> create(
      Provider<SettingsManager> managerProvider) {
    return new ToggleSettingFragment_MembersInjector(managerProvider);
  }

  @Override
  public void injectMembers(ToggleSettingFragment instance) {
    injectManager(instance, managerProvider.get());
  }

  public static void injectManager(ToggleSettingFragment instance, SettingsManager manager) {
    instance.manager = manager;
  }
}

package io.wellanor.modulo.fragment.settings.individual;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.SettingsManager;

import javax.inject.Provider;

public final class NotificationVolumeSettingFragment_MembersInjector implements MembersInjector<NotificationVolumeSettingFragment> {
  private final Provider<SettingsManager> settingsProvider;

  public NotificationVolumeSettingFragment_MembersInjector(
      Provider<SettingsManager> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<NotificationVolumeSettingFragment> create(
      Provider<SettingsManager> settingsProvider) {
    return new NotificationVolumeSettingFragment_MembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(NotificationVolumeSettingFragment instance) {
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectSettings(NotificationVolumeSettingFragment instance,
      SettingsManager settings) {
    instance.settings = settings;
  }
}

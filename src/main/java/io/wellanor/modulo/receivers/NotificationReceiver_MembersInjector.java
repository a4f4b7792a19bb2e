/*
 * Fills NotificationReceiver's settings and notification manager fields from two Providers. Each
 * injectMembers call asks both providers for a value with get() and writes it directly into the
 * receiver, settings first, then the notification manager, so those fields must stay non-private.
 * The static inject methods let a caller that already holds a manager set one field alone.
 */
package io.wellanor.modulo.receivers;

import dagger.MembersInjector;

import io.wellanor.modulo.managers.AppNotificationManager;
import io.wellanor.modulo.managers.SettingsManager;

import javax.inject.Provider;

public final class NotificationReceiver_MembersInjector implements MembersInjector<NotificationReceiver> {
  private final Provider<SettingsManager> settingsProvider;

  private final Provider<AppNotificationManager> notificationManagerProvider;

  public NotificationReceiver_MembersInjector(Provider<SettingsManager> settingsProvider,
      Provider<AppNotificationManager> notificationManagerProvider) {
    this.settingsProvider = settingsProvider;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  public static MembersInjector<NotificationReceiver> create(Provider<SettingsManager> settingsProvider,
      Provider<AppNotificationManager> notificationManagerProvider) {
    return new NotificationReceiver_MembersInjector(settingsProvider, notificationManagerProvider);
  }

  @Override
  public void injectMembers(NotificationReceiver instance) {
    // Whether get() yields a shared or a new instance depends on how each provider was bound.
    injectSettings(instance, settingsProvider.get());
    injectNotificationManager(instance, notificationManagerProvider.get());
  }

  public static void injectSettings(NotificationReceiver instance, SettingsManager settings) {
    instance.settings = settings;
  }

  public static void injectNotificationManager(NotificationReceiver instance,
      AppNotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }
}

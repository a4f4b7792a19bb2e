package io.wellanor.modulo.managers;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppNotificationManager_Factory implements Factory<AppNotificationManager> {
  private final Provider<Context> contextProvider;

  private final Provider<NotificationManagerCompat> notificationManagerProvider;

  public AppNotificationManager_Factory(Provider<Context> contextProvider,
      Provider<NotificationManagerCompat> notificationManagerProvider) {
    this.contextProvider = contextProvider;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public AppNotificationManager get() {
    return newInstance(contextProvider.get(), notificationManagerProvider.get());
  }

  public static AppNotificationManager_Factory create(Provider<Context> contextProvider,
      Provider<NotificationManagerCompat> notificationManagerProvider) {
    return new AppNotificationManager_Factory(contextProvider, notificationManagerProvider);
  }

  public static AppNotificationManager newInstance(Context context,
      NotificationManagerCompat notificationManager) {
    return new AppNotificationManager(context, notificationManager);
  }
}

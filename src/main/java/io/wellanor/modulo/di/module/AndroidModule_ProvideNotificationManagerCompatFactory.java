package io.wellanor.modulo.di.module;

import android.app.Application;
import androidx.core.app.NotificationManagerCompat;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AndroidModule_ProvideNotificationManagerCompatFactory implements Factory<NotificationManagerCompat> {
  private final AndroidModule module;

  private final Provider<Application> applicationProvider;

  public AndroidModule_ProvideNotificationManagerCompatFactory(AndroidModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public NotificationManagerCompat get() {
    return provideNotificationManagerCompat(module, applicationProvider.get());
  }

  public static AndroidModule_ProvideNotificationManagerCompatFactory create(AndroidModule module,
      Provider<Application> applicationProvider) {
    return new AndroidModule_ProvideNotificationManagerCompatFactory(module, applicationProvider);
  }

  public static NotificationManagerCompat provideNotificationManagerCompat(AndroidModule instance,
      Application application) {
    return Preconditions.checkNotNull(instance.provideNotificationManagerCompat(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}

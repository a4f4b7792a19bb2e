package io.wellanor.modulo.di.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.managers.dispatchers.MediaButtonDispatcher;

import javax.inject.Provider;

public final class AppBluetoothModule_ProvideMediaButtonDispatcherFactory implements Factory<MediaButtonDispatcher> {
  private final AppBluetoothModule module;

  private final Provider<Application> applicationProvider;

  public AppBluetoothModule_ProvideMediaButtonDispatcherFactory(AppBluetoothModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MediaButtonDispatcher get() {
    return provideMediaButtonDispatcher(module, applicationProvider.get());
  }

  public static AppBluetoothModule_ProvideMediaButtonDispatcherFactory create(
      AppBluetoothModule module, Provider<Application> applicationProvider) {
    return new AppBluetoothModule_ProvideMediaButtonDispatcherFactory(module, applicationProvider);
  }

  public static MediaButtonDispatcher provideMediaButtonDispatcher(AppBluetoothModule instance,
      Application application) {
    return Preconditions.checkNotNull(instance.provideMediaButtonDispatcher(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}

package io.wellanor.modulo.di.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.managers.dispatchers.BleButtonDispatcher;

import javax.inject.Provider;

public final class AppBluetoothModule_ProvideBleButtonDispatcherFactory implements Factory<BleButtonDispatcher> {
  private final AppBluetoothModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  public AppBluetoothModule_ProvideBleButtonDispatcherFactory(AppBluetoothModule module,
      Provider<Application> applicationProvider,
      Provider<SettingsManager> settingsManagerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  @Override
  public BleButtonDispatcher get() {
    return provideBleButtonDispatcher(module, applicationProvider.get(), settingsManagerProvider.get());
  }

  public static AppBluetoothModule_ProvideBleButtonDispatcherFactory create(
      AppBluetoothModule module, Provider<Application> applicationProvider,
      Provider<SettingsManager> settingsManagerProvider) {
    return new AppBluetoothModule_ProvideBleButtonDispatcherFactory(module, applicationProvider, settingsManagerProvider);
  }

  public static BleButtonDispatcher provideBleButtonDispatcher(AppBluetoothModule instance,
      Application application, SettingsManager settingsManager) {
    return Preconditions.checkNotNull(instance.provideBleButtonDispatcher(application, settingsManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}

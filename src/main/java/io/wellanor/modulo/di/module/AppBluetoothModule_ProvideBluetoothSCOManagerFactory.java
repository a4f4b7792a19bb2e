package io.wellanor.modulo.di.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.managers.BluetoothSCOManager;
import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.managers.SoundManager;

import javax.inject.Provider;

public final class AppBluetoothModule_ProvideBluetoothSCOManagerFactory implements Factory<BluetoothSCOManager> {
  private final AppBluetoothModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<SoundManager> soundManagerProvider;

  public AppBluetoothModule_ProvideBluetoothSCOManagerFactory(AppBluetoothModule module,
      Provider<Application> applicationProvider, Provider<SettingsManager> settingsManagerProvider,
      Provider<SoundManager> soundManagerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.soundManagerProvider = soundManagerProvider;
  }

  @Override
  public BluetoothSCOManager get() {
    return provideBluetoothSCOManager(module, applicationProvider.get(), settingsManagerProvider.get(), soundManagerProvider.get());
  }

  public static AppBluetoothModule_ProvideBluetoothSCOManagerFactory create(
      AppBluetoothModule module, Provider<Application> applicationProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<SoundManager> soundManagerProvider) {
    return new AppBluetoothModule_ProvideBluetoothSCOManagerFactory(module, applicationProvider, settingsManagerProvider, soundManagerProvider);
  }

  public static BluetoothSCOManager provideBluetoothSCOManager(AppBluetoothModule instance,
      Application application, SettingsManager settingsManager, SoundManager soundManager) {
    return Preconditions.checkNotNull(instance.provideBluetoothSCOManager(application, settingsManager, soundManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}

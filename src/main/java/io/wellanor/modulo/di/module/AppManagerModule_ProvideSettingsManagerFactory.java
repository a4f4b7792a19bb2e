package io.wellanor.modulo.di.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.managers.SettingsManager;

import javax.inject.Provider;

public final class AppManagerModule_ProvideSettingsManagerFactory implements Factory<SettingsManager> {
  private final AppManagerModule module;

  private final Provider<Application> applicationProvider;

  public AppManagerModule_ProvideSettingsManagerFactory(AppManagerModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SettingsManager get() {
    return provideSettingsManager(module, applicationProvider.get());
  }

  public static AppManagerModule_ProvideSettingsManagerFactory create(AppManagerModule module,
      Provider<Application> applicationProvider) {
    return new AppManagerModule_ProvideSettingsManagerFactory(module, applicationProvider);
  }

  public static SettingsManager provideSettingsManager(AppManagerModule instance,
      Application application) {
    return Preconditions.checkNotNull(instance.provideSettingsManager(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}

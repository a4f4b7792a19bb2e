/*
 * Supplies a SonimButtonDispatcher built by AppManagerModule from the Application and the
 * SettingsManager. The factory holds the module and two providers. get() resolves both and passes
 * them to the static provideSonimButtonDispatcher, which callers can also use directly when they
 * already hold the arguments.
 */
package io.wellanor.modulo.di.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.managers.dispatchers.SonimButtonDispatcher;

import javax.inject.Provider;

public final class AppManagerModule_ProvideSonimButtonDispatcherFactory implements Factory<SonimButtonDispatcher> {
  private final AppManagerModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<SettingsManager> settingsProvider;

  public AppManagerModule_ProvideSonimButtonDispatcherFactory(AppManagerModule module,
      Provider<Application> applicationProvider, Provider<SettingsManager> settingsProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public SonimButtonDispatcher get() {
    // Both dependencies are fetched on each call, the Application first, and nothing is cached
    // here.
    return provideSonimButtonDispatcher(module, applicationProvider.get(), settingsProvider.get());
  }

  public static AppManagerModule_ProvideSonimButtonDispatcherFactory create(AppManagerModule module,
      Provider<Application> applicationProvider, Provider<SettingsManager> settingsProvider) {
    return new AppManagerModule_ProvideSonimButtonDispatcherFactory(module, applicationProvider, settingsProvider);
  }

  public static SonimButtonDispatcher provideSonimButtonDispatcher(AppManagerModule instance,
      Application application, SettingsManager settings) {
    // Throws a NullPointerException with this message if the module's method returns null, so a
    // dispatcher obtained through this method is never null.
    return Preconditions.checkNotNull(instance.provideSonimButtonDispatcher(application, settings),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

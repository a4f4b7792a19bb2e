/*
 * Supplies a SoundManager assembled by AppManagerModule from the Application, an AudioManager and
 * the SettingsManager. The three providers are stored at construction and resolved only inside
 * get(), which passes their values to the static provideSoundManager. That method wraps the module
 * call in a null check.
 */
package io.wellanor.modulo.di.module;

import android.app.Application;
import android.media.AudioManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.managers.SettingsManager;
import io.wellanor.modulo.managers.SoundManager;

import javax.inject.Provider;

public final class AppManagerModule_ProvideSoundManagerFactory implements Factory<SoundManager> {
  private final AppManagerModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<AudioManager> audioManagerProvider;

  private final Provider<SettingsManager> settingsProvider;

  public AppManagerModule_ProvideSoundManagerFactory(AppManagerModule module,
      Provider<Application> applicationProvider, Provider<AudioManager> audioManagerProvider,
      Provider<SettingsManager> settingsProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.audioManagerProvider = audioManagerProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public SoundManager get() {
    // Resolves the Application, then the AudioManager, then the SettingsManager on every call. If
    // any provider throws, the later ones are not reached and no SoundManager is built.
    return provideSoundManager(module, applicationProvider.get(), audioManagerProvider.get(), settingsProvider.get());
  }

  public static AppManagerModule_ProvideSoundManagerFactory create(AppManagerModule module,
      Provider<Application> applicationProvider, Provider<AudioManager> audioManagerProvider,
      Provider<SettingsManager> settingsProvider) {
    return new AppManagerModule_ProvideSoundManagerFactory(module, applicationProvider, audioManagerProvider, settingsProvider);
  }

  public static SoundManager provideSoundManager(AppManagerModule instance, Application application,
      AudioManager audioManager, SettingsManager settings) {
    // A null from the module becomes a NullPointerException carrying this message, so callers
    // never receive a null SoundManager from here.
    return Preconditions.checkNotNull(instance.provideSoundManager(application, audioManager, settings),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

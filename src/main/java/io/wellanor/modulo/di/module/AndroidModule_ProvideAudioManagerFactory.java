package io.wellanor.modulo.di.module;

import android.app.Application;
import android.media.AudioManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AndroidModule_ProvideAudioManagerFactory implements Factory<AudioManager> {
  private final AndroidModule module;

  private final Provider<Application> applicationProvider;

  public AndroidModule_ProvideAudioManagerFactory(AndroidModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AudioManager get() {
    return provideAudioManager(module, applicationProvider.get());
  }

  public static AndroidModule_ProvideAudioManagerFactory create(AndroidModule module,
      Provider<Application> applicationProvider) {
    return new AndroidModule_ProvideAudioManagerFactory(module, applicationProvider);
  }

  public static AudioManager provideAudioManager(AndroidModule instance, Application application) {
    return Preconditions.checkNotNull(instance.provideAudioManager(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Supplies a RecorderManager by passing a WellaNorClient and a SoundManager, each pulled from its
 * provider, to AppManagerModule's provideRecorderManager. create() and the constructor just keep
 * the module and both providers. get() resolves them and delegates to the static method, which
 * checks the result.
 */
package io.wellanor.modulo.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.managers.SoundManager;
import io.wellanor.wellanorSdk.WellaNorClient;

import javax.inject.Provider;

public final class AppManagerModule_ProvideRecorderManagerFactory implements Factory<RecorderManager> {
  private final AppManagerModule module;

  private final Provider<WellaNorClient> clientProvider;

  private final Provider<SoundManager> soundManagerProvider;

  public AppManagerModule_ProvideRecorderManagerFactory(AppManagerModule module,
      Provider<WellaNorClient> clientProvider, Provider<SoundManager> soundManagerProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.soundManagerProvider = soundManagerProvider;
  }

  @Override
  public RecorderManager get() {
    // Arguments are evaluated left to right, so the client is requested before the SoundManager.
    // Each call fetches both again and keeps nothing.
    return provideRecorderManager(module, clientProvider.get(), soundManagerProvider.get());
  }

  public static AppManagerModule_ProvideRecorderManagerFactory create(AppManagerModule module,
      Provider<WellaNorClient> clientProvider, Provider<SoundManager> soundManagerProvider) {
    return new AppManagerModule_ProvideRecorderManagerFactory(module, clientProvider, soundManagerProvider);
  }

  public static RecorderManager provideRecorderManager(AppManagerModule instance,
      WellaNorClient client, SoundManager soundManager) {
    // A null from the module is turned into a NullPointerException with this message rather than
    // handed on to the caller.
    return Preconditions.checkNotNull(instance.provideRecorderManager(client, soundManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

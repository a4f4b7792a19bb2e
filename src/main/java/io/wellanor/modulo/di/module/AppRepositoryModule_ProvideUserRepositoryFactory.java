/*
 * Binds UserRepository through AppRepositoryModule's provideUserRepository. create() and the
 * constructor keep the module and client provider without resolving anything. get() resolves the
 * client and hands it to the static method, which checks the module's result for null.
 */
package io.wellanor.modulo.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.data.UserRepository;
import io.wellanor.wellanorSdk.WellaNorClient;

import javax.inject.Provider;

/**
 * Supplies UserRepository built from the WellaNorClient. The client is fetched from its provider
 * on each get().
 */
public final class AppRepositoryModule_ProvideUserRepositoryFactory implements Factory<UserRepository> {
  private final AppRepositoryModule module;

  private final Provider<WellaNorClient> clientProvider;

  public AppRepositoryModule_ProvideUserRepositoryFactory(AppRepositoryModule module,
      Provider<WellaNorClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public UserRepository get() {
    // No instance is cached here, so each call yields whatever the module returns for the current
    // client.
    return provideUserRepository(module, clientProvider.get());
  }

  public static AppRepositoryModule_ProvideUserRepositoryFactory create(AppRepositoryModule module,
      Provider<WellaNorClient> clientProvider) {
    return new AppRepositoryModule_ProvideUserRepositoryFactory(module, clientProvider);
  }

  public static UserRepository provideUserRepository(AppRepositoryModule instance,
      WellaNorClient client) {
    // A null from the module throws a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideUserRepository(client),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

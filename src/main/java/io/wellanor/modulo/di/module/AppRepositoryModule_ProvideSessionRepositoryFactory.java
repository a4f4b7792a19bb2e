/*
 * Binds SessionRepository into the graph through AppRepositoryModule's provideSessionRepository.
 * The module and the client provider are fixed at construction. get() is the only place the client
 * is resolved, and the static method adds a null check around the module call.
 */
package io.wellanor.modulo.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.data.SessionRepository;
import io.wellanor.wellanorSdk.WellaNorClient;

import javax.inject.Provider;

/**
 * Supplies SessionRepository built from the WellaNorClient. The client is fetched from its
 * provider on each get().
 */
public final class AppRepositoryModule_ProvideSessionRepositoryFactory implements Factory<SessionRepository> {
  private final AppRepositoryModule module;

  private final Provider<WellaNorClient> clientProvider;

  public AppRepositoryModule_ProvideSessionRepositoryFactory(AppRepositoryModule module,
      Provider<WellaNorClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public SessionRepository get() {
    // Because the client is fetched here and not in the constructor, building this factory never
    // needs a WellaNorClient to exist yet.
    return provideSessionRepository(module, clientProvider.get());
  }

  public static AppRepositoryModule_ProvideSessionRepositoryFactory create(AppRepositoryModule module,
      Provider<WellaNorClient> clientProvider) {
    return new AppRepositoryModule_ProvideSessionRepositoryFactory(module, clientProvider);
  }

  public static SessionRepository provideSessionRepository(AppRepositoryModule instance,
      WellaNorClient client) {
    // A null repository from the module throws a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideSessionRepository(client),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

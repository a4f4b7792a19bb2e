/*
 * Binds TeamRepository through AppRepositoryModule's provideTeamRepository. Like the session and
 * user repository factories, it takes its client through a Provider<WellaNorClient>. The
 * constructor only stores references, and get() delegates to the static method.
 */
package io.wellanor.modulo.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.data.TeamRepository;
import io.wellanor.wellanorSdk.WellaNorClient;

import javax.inject.Provider;

/**
 * Supplies TeamRepository built from the WellaNorClient. The client is fetched from its provider
 * on each get().
 */
public final class AppRepositoryModule_ProvideTeamRepositoryFactory implements Factory<TeamRepository> {
  private final AppRepositoryModule module;

  private final Provider<WellaNorClient> clientProvider;

  public AppRepositoryModule_ProvideTeamRepositoryFactory(AppRepositoryModule module,
      Provider<WellaNorClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public TeamRepository get() {
    // Nothing is cached, so each call yields whatever the module returns for the client resolved
    // at that moment.
    return provideTeamRepository(module, clientProvider.get());
  }

  public static AppRepositoryModule_ProvideTeamRepositoryFactory create(AppRepositoryModule module,
      Provider<WellaNorClient> clientProvider) {
    return new AppRepositoryModule_ProvideTeamRepositoryFactory(module, clientProvider);
  }

  public static TeamRepository provideTeamRepository(AppRepositoryModule instance,
      WellaNorClient client) {
    // The static method can be called directly with a client already in hand. It still throws a
    // NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.provideTeamRepository(client),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

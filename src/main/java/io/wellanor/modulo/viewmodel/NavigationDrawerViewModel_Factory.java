/*
 * Turns a TeamRepository provider and a WellaNorClient provider into NavigationDrawerViewModel
 * instances on demand. The providers are stored without being resolved. get() resolves the
 * repository, then the client, and delegates to newInstance, which is also callable directly with
 * ready instances. create is a static equivalent of the constructor.
 */
package io.wellanor.modulo.viewmodel;

import dagger.internal.Factory;

import io.wellanor.modulo.data.TeamRepository;
import io.wellanor.wellanorSdk.WellaNorClient;

import javax.inject.Provider;

/**
 * Each get() creates a new NavigationDrawerViewModel from a TeamRepository and a WellaNorClient
 * provider.
 */
public final class NavigationDrawerViewModel_Factory implements Factory<NavigationDrawerViewModel> {
  private final Provider<TeamRepository> repositoryProvider;

  private final Provider<WellaNorClient> clientProvider;

  public NavigationDrawerViewModel_Factory(Provider<TeamRepository> repositoryProvider,
      Provider<WellaNorClient> clientProvider) {
    this.repositoryProvider = repositoryProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public NavigationDrawerViewModel get() {
    // Resolved on every call, so the client passed in is whatever the provider supplies at that
    // moment.
    return newInstance(repositoryProvider.get(), clientProvider.get());
  }

  public static NavigationDrawerViewModel_Factory create(
      Provider<TeamRepository> repositoryProvider, Provider<WellaNorClient> clientProvider) {
    return new NavigationDrawerViewModel_Factory(repositoryProvider, clientProvider);
  }

  public static NavigationDrawerViewModel newInstance(TeamRepository repository,
      WellaNorClient client) {
    return new NavigationDrawerViewModel(repository, client);
  }
}

/*
 * Builds TeamListViewModel instances from a single TeamRepository Provider. get() resolves the
 * Provider on every call and passes the repository to newInstance, so each call yields a new view
 * model, and create is a static route to the factory's constructor.
 */
package io.wellanor.modulo.viewmodel;

import dagger.internal.Factory;

import io.wellanor.modulo.data.TeamRepository;

import javax.inject.Provider;

public final class TeamListViewModel_Factory implements Factory<TeamListViewModel> {
  private final Provider<TeamRepository> repositoryProvider;

  public TeamListViewModel_Factory(Provider<TeamRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TeamListViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static TeamListViewModel_Factory create(Provider<TeamRepository> repositoryProvider) {
    return new TeamListViewModel_Factory(repositoryProvider);
  }

  public static TeamListViewModel newInstance(TeamRepository repository) {
    return new TeamListViewModel(repository);
  }
}

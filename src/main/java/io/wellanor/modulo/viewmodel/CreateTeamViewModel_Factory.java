/*
 * Builds a CreateTeamViewModel from a TeamRepository and a TeamValidator. Each get() fetches both
 * from their providers, repository first, and constructs a new view model through newInstance.
 * create and the constructor do nothing but store the providers.
 */
package io.wellanor.modulo.viewmodel;

import dagger.internal.Factory;

import io.wellanor.modulo.data.TeamRepository;
import io.wellanor.modulo.utility.validation.TeamValidator;

import javax.inject.Provider;

public final class CreateTeamViewModel_Factory implements Factory<CreateTeamViewModel> {
  private final Provider<TeamRepository> repositoryProvider;

  /**
   * Resolved per get() call and not cached here, so this factory holds no validator instance of
   * its own.
   */
  private final Provider<TeamValidator> teamValidatorProvider;

  public CreateTeamViewModel_Factory(Provider<TeamRepository> repositoryProvider,
      Provider<TeamValidator> teamValidatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.teamValidatorProvider = teamValidatorProvider;
  }

  @Override
  public CreateTeamViewModel get() {
    return newInstance(repositoryProvider.get(), teamValidatorProvider.get());
  }

  public static CreateTeamViewModel_Factory create(Provider<TeamRepository> repositoryProvider,
      Provider<TeamValidator> teamValidatorProvider) {
    return new CreateTeamViewModel_Factory(repositoryProvider, teamValidatorProvider);
  }

  public static CreateTeamViewModel newInstance(TeamRepository repository,
      TeamValidator teamValidator) {
    return new CreateTeamViewModel(repository, teamValidator);
  }
}

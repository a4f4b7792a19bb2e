/*
 * Builds an InitializationViewModel from a SessionRepository, a TokenValidator and a
 * TeamValidator. create and the constructor only store the three providers. Each get() resolves
 * them in that order and constructs a fresh view model through newInstance.
 */
package io.wellanor.modulo.viewmodel;

import dagger.internal.Factory;

import io.wellanor.modulo.data.SessionRepository;
import io.wellanor.modulo.utility.validation.TeamValidator;
import io.wellanor.modulo.utility.validation.TokenValidator;

import javax.inject.Provider;

public final class InitializationViewModel_Factory implements Factory<InitializationViewModel> {
  private final Provider<SessionRepository> repositoryProvider;

  private final Provider<TokenValidator> tokenValidatorProvider;

  private final Provider<TeamValidator> teamValidatorProvider;

  public InitializationViewModel_Factory(Provider<SessionRepository> repositoryProvider,
      Provider<TokenValidator> tokenValidatorProvider,
      Provider<TeamValidator> teamValidatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.tokenValidatorProvider = tokenValidatorProvider;
    this.teamValidatorProvider = teamValidatorProvider;
  }

  @Override
  public InitializationViewModel get() {
    // Resolving all three providers before the constructor call means an exception in any of them
    // leaves no partly built view model.
    return newInstance(repositoryProvider.get(), tokenValidatorProvider.get(), teamValidatorProvider.get());
  }

  public static InitializationViewModel_Factory create(
      Provider<SessionRepository> repositoryProvider,
      Provider<TokenValidator> tokenValidatorProvider,
      Provider<TeamValidator> teamValidatorProvider) {
    return new InitializationViewModel_Factory(repositoryProvider, tokenValidatorProvider, teamValidatorProvider);
  }

  public static InitializationViewModel newInstance(SessionRepository repository,
      TokenValidator tokenValidator, TeamValidator teamValidator) {
    // Static, and does nothing beyond the constructor call, so it can be used without any
    // Provider.
    return new InitializationViewModel(repository, tokenValidator, teamValidator);
  }
}

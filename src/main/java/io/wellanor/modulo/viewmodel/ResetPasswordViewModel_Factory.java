/*
 * Builds ResetPasswordViewModel instances from Providers of a SessionRepository, an EmailValidator
 * and a TeamValidator. get() resolves the three Providers on each call and hands the values to
 * newInstance, which invokes the constructor, so every call returns a new view model. create wraps
 * the constructor as a static entry point.
 */
package io.wellanor.modulo.viewmodel;

import dagger.internal.Factory;

import io.wellanor.modulo.data.SessionRepository;
import io.wellanor.modulo.utility.validation.EmailValidator;
import io.wellanor.modulo.utility.validation.TeamValidator;

import javax.inject.Provider;

public final class ResetPasswordViewModel_Factory implements Factory<ResetPasswordViewModel> {
  private final Provider<SessionRepository> repositoryProvider;

  private final Provider<EmailValidator> emailValidatorProvider;

  private final Provider<TeamValidator> teamValidatorProvider;

  public ResetPasswordViewModel_Factory(Provider<SessionRepository> repositoryProvider,
      Provider<EmailValidator> emailValidatorProvider,
      Provider<TeamValidator> teamValidatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.emailValidatorProvider = emailValidatorProvider;
    this.teamValidatorProvider = teamValidatorProvider;
  }

  @Override
  public ResetPasswordViewModel get() {
    // Nothing is cached between calls, so every get() queries all three Providers again and builds
    // a new instance.
    return newInstance(repositoryProvider.get(), emailValidatorProvider.get(), teamValidatorProvider.get());
  }

  public static ResetPasswordViewModel_Factory create(
      Provider<SessionRepository> repositoryProvider,
      Provider<EmailValidator> emailValidatorProvider,
      Provider<TeamValidator> teamValidatorProvider) {
    return new ResetPasswordViewModel_Factory(repositoryProvider, emailValidatorProvider, teamValidatorProvider);
  }

  public static ResetPasswordViewModel newInstance(SessionRepository repository,
      EmailValidator emailValidator, TeamValidator teamValidator) {
    return new ResetPasswordViewModel(repository, emailValidator, teamValidator);
  }
}

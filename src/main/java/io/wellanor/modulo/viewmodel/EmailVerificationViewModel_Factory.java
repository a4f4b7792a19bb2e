/*
 * Builds an EmailVerificationViewModel from a SessionRepository and three validators for email,
 * password and team. Only the providers are kept at construction. Each get() asks all four, in
 * parameter order, and hands the results to newInstance, which calls the constructor, so every
 * get() yields a separate view model. Either create or the public constructor produces the
 * factory, and both just store the providers.
 */
package io.wellanor.modulo.viewmodel;

import dagger.internal.Factory;

import io.wellanor.modulo.data.SessionRepository;
import io.wellanor.modulo.utility.validation.EmailValidator;
import io.wellanor.modulo.utility.validation.PasswordValidator;
import io.wellanor.modulo.utility.validation.TeamValidator;

import javax.inject.Provider;

public final class EmailVerificationViewModel_Factory implements Factory<EmailVerificationViewModel> {
  /**
   * Each provider is consulted only inside get(), never in the constructor, so building the
   * factory does not create any repository or validator.
   */
  private final Provider<SessionRepository> repositoryProvider;

  private final Provider<EmailValidator> emailValidatorProvider;

  private final Provider<PasswordValidator> passwordValidatorProvider;

  private final Provider<TeamValidator> teamValidatorProvider;

  public EmailVerificationViewModel_Factory(Provider<SessionRepository> repositoryProvider,
      Provider<EmailValidator> emailValidatorProvider,
      Provider<PasswordValidator> passwordValidatorProvider,
      Provider<TeamValidator> teamValidatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.emailValidatorProvider = emailValidatorProvider;
    this.passwordValidatorProvider = passwordValidatorProvider;
    this.teamValidatorProvider = teamValidatorProvider;
  }

  @Override
  public EmailVerificationViewModel get() {
    return newInstance(repositoryProvider.get(), emailValidatorProvider.get(), passwordValidatorProvider.get(), teamValidatorProvider.get());
  }

  public static EmailVerificationViewModel_Factory create(
      Provider<SessionRepository> repositoryProvider,
      Provider<EmailValidator> emailValidatorProvider,
      Provider<PasswordValidator> passwordValidatorProvider,
      Provider<TeamValidator> teamValidatorProvider) {
    return new EmailVerificationViewModel_Factory(repositoryProvider, emailValidatorProvider, passwordValidatorProvider, teamValidatorProvider);
  }

  /**
   * For callers that already hold all four objects and do not need a factory.
   */
  public static EmailVerificationViewModel newInstance(SessionRepository repository,
      EmailValidator emailValidator, PasswordValidator passwordValidator,
      TeamValidator teamValidator) {
    return new EmailVerificationViewModel(repository, emailValidator, passwordValidator, teamValidator);
  }
}

/*
 * Builds RegistrationViewModel instances for Dagger's javax.inject Provider graph. It holds one
 * Provider for each constructor dependency: a SessionRepository and validators for team, user
 * name, token and email. Each get() call asks every Provider for a value and passes the values to
 * newInstance, which calls the constructor, so each call yields a new view model. Whether those
 * view models share dependencies depends on how each Provider is scoped. create is a static
 * shorthand for the constructor.
 */
package io.wellanor.modulo.viewmodel;

import dagger.internal.Factory;

import io.wellanor.modulo.data.SessionRepository;
import io.wellanor.modulo.utility.validation.EmailValidator;
import io.wellanor.modulo.utility.validation.TeamValidator;
import io.wellanor.modulo.utility.validation.TokenValidator;
import io.wellanor.modulo.utility.validation.UserNameValidator;

import javax.inject.Provider;

public final class RegistrationViewModel_Factory implements Factory<RegistrationViewModel> {
  private final Provider<SessionRepository> repositoryProvider;

  private final Provider<TeamValidator> teamValidatorProvider;

  private final Provider<UserNameValidator> userNameValidatorProvider;

  private final Provider<TokenValidator> tokenValidatorProvider;

  private final Provider<EmailValidator> emailValidatorProvider;

  public RegistrationViewModel_Factory(Provider<SessionRepository> repositoryProvider,
      Provider<TeamValidator> teamValidatorProvider,
      Provider<UserNameValidator> userNameValidatorProvider,
      Provider<TokenValidator> tokenValidatorProvider,
      Provider<EmailValidator> emailValidatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.teamValidatorProvider = teamValidatorProvider;
    this.userNameValidatorProvider = userNameValidatorProvider;
    this.tokenValidatorProvider = tokenValidatorProvider;
    this.emailValidatorProvider = emailValidatorProvider;
  }

  @Override
  public RegistrationViewModel get() {
    // The Providers are read only here and not when the factory is built, so the dependencies are
    // resolved again on every request.
    return newInstance(repositoryProvider.get(), teamValidatorProvider.get(), userNameValidatorProvider.get(), tokenValidatorProvider.get(), emailValidatorProvider.get());
  }

  public static RegistrationViewModel_Factory create(Provider<SessionRepository> repositoryProvider,
      Provider<TeamValidator> teamValidatorProvider,
      Provider<UserNameValidator> userNameValidatorProvider,
      Provider<TokenValidator> tokenValidatorProvider,
      Provider<EmailValidator> emailValidatorProvider) {
    return new RegistrationViewModel_Factory(repositoryProvider, teamValidatorProvider, userNameValidatorProvider, tokenValidatorProvider, emailValidatorProvider);
  }

  /**
   * Static so that code already holding the dependencies can build the view model without
   * Providers. get() also routes through here, so a change to the constructor needs only this call
   * and the Provider list updated.
   */
  public static RegistrationViewModel newInstance(SessionRepository repository,
      TeamValidator teamValidator, UserNameValidator userNameValidator,
      TokenValidator tokenValidator, EmailValidator emailValidator) {
    return new RegistrationViewModel(repository, teamValidator, userNameValidator, tokenValidator, emailValidator);
  }
}

/*
 * Builds an EmailInvitationViewModel from a SessionRepository and an EmailValidator. The providers
 * are stored unresolved. get() resolves both, repository first, on each call and passes them to
 * newInstance, which returns a new view model, while create is a static alternative to the
 * constructor.
 */
package io.wellanor.modulo.viewmodel;

import dagger.internal.Factory;

import io.wellanor.modulo.data.SessionRepository;
import io.wellanor.modulo.utility.validation.EmailValidator;

import javax.inject.Provider;

public final class EmailInvitationViewModel_Factory implements Factory<EmailInvitationViewModel> {
  private final Provider<SessionRepository> repositoryProvider;

  private final Provider<EmailValidator> emailValidatorProvider;

  public EmailInvitationViewModel_Factory(Provider<SessionRepository> repositoryProvider,
      Provider<EmailValidator> emailValidatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.emailValidatorProvider = emailValidatorProvider;
  }

  @Override
  public EmailInvitationViewModel get() {
    // An exception from either provider's get() propagates from here, and no view model is built.
    return newInstance(repositoryProvider.get(), emailValidatorProvider.get());
  }

  public static EmailInvitationViewModel_Factory create(
      Provider<SessionRepository> repositoryProvider,
      Provider<EmailValidator> emailValidatorProvider) {
    return new EmailInvitationViewModel_Factory(repositoryProvider, emailValidatorProvider);
  }

  public static EmailInvitationViewModel newInstance(SessionRepository repository,
      EmailValidator emailValidator) {
    return new EmailInvitationViewModel(repository, emailValidator);
  }
}

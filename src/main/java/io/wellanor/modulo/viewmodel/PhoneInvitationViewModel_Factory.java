/*
 * Builds a PhoneInvitationViewModel from a SessionRepository, a PhoneNumberParser and a
 * PhoneNumberValidator. The constructor and create only store the three providers. Each get()
 * resolves them in that order and hands them to newInstance, which calls the view model
 * constructor and so returns a new instance every time.
 */
package io.wellanor.modulo.viewmodel;

import dagger.internal.Factory;

import io.wellanor.modulo.data.SessionRepository;
import io.wellanor.modulo.utility.parser.PhoneNumberParser;
import io.wellanor.modulo.utility.validation.PhoneNumberValidator;

import javax.inject.Provider;

public final class PhoneInvitationViewModel_Factory implements Factory<PhoneInvitationViewModel> {
  private final Provider<SessionRepository> repositoryProvider;

  /**
   * The parser and validator arrive through separate providers, so each can be bound
   * independently.
   */
  private final Provider<PhoneNumberParser> phoneNumberParserProvider;

  private final Provider<PhoneNumberValidator> phoneNumberValidatorProvider;

  public PhoneInvitationViewModel_Factory(Provider<SessionRepository> repositoryProvider,
      Provider<PhoneNumberParser> phoneNumberParserProvider,
      Provider<PhoneNumberValidator> phoneNumberValidatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.phoneNumberParserProvider = phoneNumberParserProvider;
    this.phoneNumberValidatorProvider = phoneNumberValidatorProvider;
  }

  @Override
  public PhoneInvitationViewModel get() {
    return newInstance(repositoryProvider.get(), phoneNumberParserProvider.get(), phoneNumberValidatorProvider.get());
  }

  public static PhoneInvitationViewModel_Factory create(
      Provider<SessionRepository> repositoryProvider,
      Provider<PhoneNumberParser> phoneNumberParserProvider,
      Provider<PhoneNumberValidator> phoneNumberValidatorProvider) {
    return new PhoneInvitationViewModel_Factory(repositoryProvider, phoneNumberParserProvider, phoneNumberValidatorProvider);
  }

  public static PhoneInvitationViewModel newInstance(SessionRepository repository,
      PhoneNumberParser phoneNumberParser, PhoneNumberValidator phoneNumberValidator) {
    // Argument order follows the constructor: repository, parser, validator. No null checks are
    // made here, so null arguments reach the constructor as given.
    return new PhoneInvitationViewModel(repository, phoneNumberParser, phoneNumberValidator);
  }
}

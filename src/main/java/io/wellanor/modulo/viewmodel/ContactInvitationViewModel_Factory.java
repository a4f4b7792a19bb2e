/*
 * Builds a ContactInvitationViewModel from a session repository, a contacts repository, a phone
 * number validator and an email validator. The constructor and create only store the four
 * providers. get() resolves all four, in that order, on every call and passes them to newInstance,
 * which calls the view model constructor, so each get() returns a new view model. newInstance can
 * also be called directly when the dependencies are already at hand.
 */
package io.wellanor.modulo.viewmodel;

import dagger.internal.Factory;

import io.wellanor.modulo.data.ContactsRepository;
import io.wellanor.modulo.data.SessionRepository;
import io.wellanor.modulo.utility.validation.EmailValidator;
import io.wellanor.modulo.utility.validation.PhoneNumberValidator;

import javax.inject.Provider;

public final class ContactInvitationViewModel_Factory implements Factory<ContactInvitationViewModel> {
  /**
   * All four provider fields are final and set once in the constructor; none is null-checked, so a
   * null provider fails only when get() dereferences it.
   */
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<ContactsRepository> contactsRepositoryProvider;

  private final Provider<PhoneNumberValidator> phoneNumberValidatorProvider;

  private final Provider<EmailValidator> emailValidatorProvider;

  public ContactInvitationViewModel_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<ContactsRepository> contactsRepositoryProvider,
      Provider<PhoneNumberValidator> phoneNumberValidatorProvider,
      Provider<EmailValidator> emailValidatorProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.contactsRepositoryProvider = contactsRepositoryProvider;
    this.phoneNumberValidatorProvider = phoneNumberValidatorProvider;
    this.emailValidatorProvider = emailValidatorProvider;
  }

  @Override
  public ContactInvitationViewModel get() {
    // All four provider calls happen before the constructor runs, so an exception from any of them
    // means no view model is created.
    return newInstance(sessionRepositoryProvider.get(), contactsRepositoryProvider.get(), phoneNumberValidatorProvider.get(), emailValidatorProvider.get());
  }

  public static ContactInvitationViewModel_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<ContactsRepository> contactsRepositoryProvider,
      Provider<PhoneNumberValidator> phoneNumberValidatorProvider,
      Provider<EmailValidator> emailValidatorProvider) {
    return new ContactInvitationViewModel_Factory(sessionRepositoryProvider, contactsRepositoryProvider, phoneNumberValidatorProvider, emailValidatorProvider);
  }

  public static ContactInvitationViewModel newInstance(SessionRepository sessionRepository,
      ContactsRepository contactsRepository, PhoneNumberValidator phoneNumberValidator,
      EmailValidator emailValidator) {
    return new ContactInvitationViewModel(sessionRepository, contactsRepository, phoneNumberValidator, emailValidator);
  }
}

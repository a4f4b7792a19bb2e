/*
 * Builds a PhoneVerificationViewModel from a SessionRepository and a VerificationCodeValidator.
 * Nothing is resolved when the factory is built, whether by the constructor or by create. Each
 * get() resolves both providers, repository first, and constructs a new view model through
 * newInstance.
 */
package io.wellanor.modulo.viewmodel;

import dagger.internal.Factory;

import io.wellanor.modulo.data.SessionRepository;
import io.wellanor.modulo.utility.validation.VerificationCodeValidator;

import javax.inject.Provider;

public final class PhoneVerificationViewModel_Factory implements Factory<PhoneVerificationViewModel> {
  private final Provider<SessionRepository> repositoryProvider;

  /**
   * Like the repository provider, consulted only inside get().
   */
  private final Provider<VerificationCodeValidator> verificationCodeValidatorProvider;

  public PhoneVerificationViewModel_Factory(Provider<SessionRepository> repositoryProvider,
      Provider<VerificationCodeValidator> verificationCodeValidatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.verificationCodeValidatorProvider = verificationCodeValidatorProvider;
  }

  @Override
  public PhoneVerificationViewModel get() {
    return newInstance(repositoryProvider.get(), verificationCodeValidatorProvider.get());
  }

  public static PhoneVerificationViewModel_Factory create(
      Provider<SessionRepository> repositoryProvider,
      Provider<VerificationCodeValidator> verificationCodeValidatorProvider) {
    return new PhoneVerificationViewModel_Factory(repositoryProvider, verificationCodeValidatorProvider);
  }

  /**
   * Public and static, so a view model can be built from existing instances without going through
   * providers; it passes them on unchanged.
   */
  public static PhoneVerificationViewModel newInstance(SessionRepository repository,
      VerificationCodeValidator verificationCodeValidator) {
    return new PhoneVerificationViewModel(repository, verificationCodeValidator);
  }
}

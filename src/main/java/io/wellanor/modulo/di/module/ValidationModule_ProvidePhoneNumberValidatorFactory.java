/*
 * Supplies a PhoneNumberValidator: get delegates to the static providePhoneNumberValidator, which
 * calls the ValidationModule method and uses Preconditions.checkNotNull so a null result throws a
 * NullPointerException instead of being returned.
 */
package io.wellanor.modulo.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.utility.validation.PhoneNumberValidator;

/**
 *
 * Provides implementation for PhoneNumberValidator
 *
 */
public final class ValidationModule_ProvidePhoneNumberValidatorFactory implements Factory<PhoneNumberValidator> {
  private final ValidationModule module;

  public ValidationModule_ProvidePhoneNumberValidatorFactory(ValidationModule module) {
    this.module = module;
  }

  @Override
  public PhoneNumberValidator get() {
    return providePhoneNumberValidator(module);
  }

  public static ValidationModule_ProvidePhoneNumberValidatorFactory create(ValidationModule module) {
    return new ValidationModule_ProvidePhoneNumberValidatorFactory(module);
  }

  /**
   * Static so callers holding a module can obtain the validator without a factory instance; no
   * result is stored.
   */
  public static PhoneNumberValidator providePhoneNumberValidator(ValidationModule instance) {
    return Preconditions.checkNotNull(instance.providePhoneNumberValidator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

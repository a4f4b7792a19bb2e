/*
 * Produces a VerificationCodeValidator: get hands the stored ValidationModule to the static
 * provideVerificationCodeValidator, which calls the module method and throws a
 * NullPointerException with the given message when the result is null.
 */
package io.wellanor.modulo.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.utility.validation.VerificationCodeValidator;

/**
 *
 * Provides implementation for VerificationCodeValidator
 *
 */
public final class ValidationModule_ProvideVerificationCodeValidatorFactory implements Factory<VerificationCodeValidator> {
  private final ValidationModule module;

  public ValidationModule_ProvideVerificationCodeValidatorFactory(ValidationModule module) {
    this.module = module;
  }

  /**
   * No result is stored, so every call asks the module again.
   */
  @Override
  public VerificationCodeValidator get() {
    return provideVerificationCodeValidator(module);
  }

  public static ValidationModule_ProvideVerificationCodeValidatorFactory create(
      ValidationModule module) {
    return new ValidationModule_ProvideVerificationCodeValidatorFactory(module);
  }

  /**
   * Callable directly with a module instance, skipping the factory object; the same null check
   * still applies.
   */
  public static VerificationCodeValidator provideVerificationCodeValidator(ValidationModule instance) {
    return Preconditions.checkNotNull(instance.provideVerificationCodeValidator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

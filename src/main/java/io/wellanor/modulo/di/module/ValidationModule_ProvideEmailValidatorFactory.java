/*
 * Supplies an EmailValidator from a ValidationModule instance: get calls the static
 * provideEmailValidator, which asks the module for the validator and rejects a null result with a
 * NullPointerException carrying the given message.
 */
package io.wellanor.modulo.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.utility.validation.EmailValidator;

/**
 *
 * Provides implementation for EmailValidator
 *
 */
public final class ValidationModule_ProvideEmailValidatorFactory implements Factory<EmailValidator> {
  private final ValidationModule module;

  public ValidationModule_ProvideEmailValidatorFactory(ValidationModule module) {
    this.module = module;
  }

  /**
   * No instance is cached here, so each get call invokes the module method again.
   */
  @Override
  public EmailValidator get() {
    return provideEmailValidator(module);
  }

  public static ValidationModule_ProvideEmailValidatorFactory create(ValidationModule module) {
    return new ValidationModule_ProvideEmailValidatorFactory(module);
  }

  public static EmailValidator provideEmailValidator(ValidationModule instance) {
    return Preconditions.checkNotNull(instance.provideEmailValidator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

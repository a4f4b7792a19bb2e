/*
 * Produces a PasswordValidator by delegating to ValidationModule: get routes through the static
 * providePasswordValidator, which calls the module method and throws a NullPointerException if it
 * returns null.
 */
package io.wellanor.modulo.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.utility.validation.PasswordValidator;

/**
 *
 * Provides implementation for PasswordValidator
 *
 */
public final class ValidationModule_ProvidePasswordValidatorFactory implements Factory<PasswordValidator> {
  private final ValidationModule module;

  public ValidationModule_ProvidePasswordValidatorFactory(ValidationModule module) {
    this.module = module;
  }

  @Override
  public PasswordValidator get() {
    return providePasswordValidator(module);
  }

  /**
   * Static creation equivalent to the constructor; the module reference is held for every later
   * get.
   */
  public static ValidationModule_ProvidePasswordValidatorFactory create(ValidationModule module) {
    return new ValidationModule_ProvidePasswordValidatorFactory(module);
  }

  public static PasswordValidator providePasswordValidator(ValidationModule instance) {
    return Preconditions.checkNotNull(instance.providePasswordValidator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

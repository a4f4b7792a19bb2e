/*
 * Supplies a UserNameValidator from ValidationModule: get passes the held module to the static
 * provideUserNameValidator, which returns the module's validator or throws a NullPointerException
 * when that method yields null.
 */
package io.wellanor.modulo.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.utility.validation.UserNameValidator;

/**
 *
 * Provides implementation for UserNameValidator
 *
 */
public final class ValidationModule_ProvideUserNameValidatorFactory implements Factory<UserNameValidator> {
  private final ValidationModule module;

  public ValidationModule_ProvideUserNameValidatorFactory(ValidationModule module) {
    this.module = module;
  }

  @Override
  public UserNameValidator get() {
    return provideUserNameValidator(module);
  }

  /**
   * Same result as calling the constructor; the given module is kept for later get calls.
   */
  public static ValidationModule_ProvideUserNameValidatorFactory create(ValidationModule module) {
    return new ValidationModule_ProvideUserNameValidatorFactory(module);
  }

  public static UserNameValidator provideUserNameValidator(ValidationModule instance) {
    return Preconditions.checkNotNull(instance.provideUserNameValidator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Produces a TokenValidator: get forwards the stored ValidationModule to the static
 * provideTokenValidator, which calls the module method and throws a NullPointerException carrying
 * the message if the result is null.
 */
package io.wellanor.modulo.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.utility.validation.TokenValidator;

/**
 *
 * Provides implementation for TokenValidator
 *
 */
public final class ValidationModule_ProvideTokenValidatorFactory implements Factory<TokenValidator> {
  private final ValidationModule module;

  public ValidationModule_ProvideTokenValidatorFactory(ValidationModule module) {
    this.module = module;
  }

  /**
   * Nothing is cached, so repeated calls invoke the module method each time.
   */
  @Override
  public TokenValidator get() {
    return provideTokenValidator(module);
  }

  public static ValidationModule_ProvideTokenValidatorFactory create(ValidationModule module) {
    return new ValidationModule_ProvideTokenValidatorFactory(module);
  }

  public static TokenValidator provideTokenValidator(ValidationModule instance) {
    return Preconditions.checkNotNull(instance.provideTokenValidator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

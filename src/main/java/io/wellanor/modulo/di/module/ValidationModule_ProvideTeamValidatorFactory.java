/*
 * Supplies a TeamValidator by calling ValidationModule through the static provideTeamValidator,
 * which rejects a null result with a NullPointerException; get and the static method share this
 * single path.
 */
package io.wellanor.modulo.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.utility.validation.TeamValidator;

/**
 *
 * Provides implementation for TeamValidator
 *
 */
public final class ValidationModule_ProvideTeamValidatorFactory implements Factory<TeamValidator> {
  /**
   * Set once in the constructor and used by every get call.
   */
  private final ValidationModule module;

  public ValidationModule_ProvideTeamValidatorFactory(ValidationModule module) {
    this.module = module;
  }

  @Override
  public TeamValidator get() {
    return provideTeamValidator(module);
  }

  public static ValidationModule_ProvideTeamValidatorFactory create(ValidationModule module) {
    return new ValidationModule_ProvideTeamValidatorFactory(module);
  }

  public static TeamValidator provideTeamValidator(ValidationModule instance) {
    return Preconditions.checkNotNull(instance.provideTeamValidator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

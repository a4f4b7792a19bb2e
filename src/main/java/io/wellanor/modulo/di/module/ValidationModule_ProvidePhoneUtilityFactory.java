/*
 * Provides a PhoneNumberUtil from ValidationModule: get calls the static providePhoneUtility,
 * which asks the module for the utility and throws a NullPointerException with the given message
 * if it gets null.
 */
package io.wellanor.modulo.di.module;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 *
 * Provides and/or binds implementation for PhoneNumberUtil
 *
 */
public final class ValidationModule_ProvidePhoneUtilityFactory implements Factory<PhoneNumberUtil> {
  private final ValidationModule module;

  public ValidationModule_ProvidePhoneUtilityFactory(ValidationModule module) {
    this.module = module;
  }

  /**
   * Each call reaches the module method again; any reuse of one utility instance depends on what
   * that method returns.
   */
  @Override
  public PhoneNumberUtil get() {
    return providePhoneUtility(module);
  }

  public static ValidationModule_ProvidePhoneUtilityFactory create(ValidationModule module) {
    return new ValidationModule_ProvidePhoneUtilityFactory(module);
  }

  public static PhoneNumberUtil providePhoneUtility(ValidationModule instance) {
    return Preconditions.checkNotNull(instance.providePhoneUtility(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

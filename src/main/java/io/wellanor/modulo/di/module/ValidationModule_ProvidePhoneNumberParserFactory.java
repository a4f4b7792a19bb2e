/*
 * Builds a PhoneNumberParser from ValidationModule and a PhoneNumberUtil: get first pulls a
 * utility from utilProvider, then hands it to the static providePhoneNumberParser, which calls the
 * module's method with it and fails with a NullPointerException on a null parser.
 */
package io.wellanor.modulo.di.module;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.wellanor.modulo.utility.parser.PhoneNumberParser;

import javax.inject.Provider;

/**
 *
 * Provides and/or binds implementation for PhoneNumberParser
 *
 */
public final class ValidationModule_ProvidePhoneNumberParserFactory implements Factory<PhoneNumberParser> {
  private final ValidationModule module;

  /**
   * Queried on every get call, so the parser receives whatever instance this provider returns at
   * that moment.
   */
  private final Provider<PhoneNumberUtil> utilProvider;

  public ValidationModule_ProvidePhoneNumberParserFactory(ValidationModule module,
      Provider<PhoneNumberUtil> utilProvider) {
    this.module = module;
    this.utilProvider = utilProvider;
  }

  @Override
  public PhoneNumberParser get() {
    return providePhoneNumberParser(module, utilProvider.get());
  }

  public static ValidationModule_ProvidePhoneNumberParserFactory create(ValidationModule module,
      Provider<PhoneNumberUtil> utilProvider) {
    return new ValidationModule_ProvidePhoneNumberParserFactory(module, utilProvider);
  }

  /**
   * The null check covers only the returned parser, not the util argument.
   */
  public static PhoneNumberParser providePhoneNumberParser(ValidationModule instance,
      PhoneNumberUtil util) {
    return Preconditions.checkNotNull(instance.providePhoneNumberParser(util), "Cannot return null from a non-@Nullable @Provides method");
  }
}
